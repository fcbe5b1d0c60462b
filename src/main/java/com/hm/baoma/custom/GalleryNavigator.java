/*
 * Draws one dot per gallery page, centred in the view, with the current page in the selected
 * color. The sizes all come from the view's height.
 */
package com.hm.baoma.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 轮播图下方的圆点：当前一张用选中色，其余用未选中色 */
public class GalleryNavigator extends View {

	private int size;
	private int position;
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GalleryNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		this.size = size;
		invalidate();
	}

	public void setPosition(int position) {
		// Unlike setSize, this does not redraw; call invalidate after it. A position outside
		// 0..size-1 leaves every dot unselected.
		this.position = position;
	}

	public void setPaints(int selectedColor, int unselectedColor) {
		// Until this is called, both paints use Paint's default black. It does not redraw either.
		selectedPaint.setColor(selectedColor);
		unselectedPaint.setColor(unselectedColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		// Dots have diameter 2r and centres 4r apart, so the row spans (4·size − 2)·r. For
		// example, height 20, width 200 and size 3 give r 5, a span of 50, left 75 and centres at
		// 80, 100 and 120.
		float left = (getWidth() - (size * 4 - 2) * radius) / 2;
		for (int i = 0; i < size; i++) {
			canvas.drawCircle(left + radius + i * 4 * radius, getHeight() / 2f, radius,
					i == position ? selectedPaint : unselectedPaint);
		}
	}
}
