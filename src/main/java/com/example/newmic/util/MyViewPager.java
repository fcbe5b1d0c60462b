/*
 * A ViewPager subclass that adds only the constructor needed to inflate it from XML layouts.
 */
package com.example.newmic.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 选择图片界面的两页（相册列表、图片网格），由点击切换 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
