/*
 * A plain ViewPager with the two-argument constructor that layout inflation calls.
 */
package com.hm.baoma.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 积分商城顶部的轮播图 */
public class MyGalleryViewPager extends ViewPager {

	public MyGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
