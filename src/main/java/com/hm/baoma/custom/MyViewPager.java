/*
 * A plain ViewPager exposing only the constructor used by layout inflation.
 */
package com.hm.baoma.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 主界面的 ViewPager */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
