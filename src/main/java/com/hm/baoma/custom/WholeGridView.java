/*
 * Inherits MyGridView's full-height measuring unchanged and adds no behaviour of its own.
 */
package com.hm.baoma.custom;

import android.content.Context;
import android.util.AttributeSet;

/** 显示全部条目的 GridView（微信号网格及其弹窗） */
public class WholeGridView extends MyGridView {

	public WholeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
