/*
 * Lets the user reorder rows by pressing the right-hand handle of a row and dragging.
 * onInterceptTouchEvent decides on ACTION_DOWN whether a drag starts and records the row.
 * onTouchEvent then swaps rows through the adapter as the finger crosses them, until the finger
 * lifts or the gesture is cancelled. The adapter must be a DragListAdapter.
 */
package com.hm.baoma.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hm.baoma.R;
import com.hm.baoma.adapter.DragListAdapter;

/** 按住行右侧的拖动把手上下拖动即可调整顺序的列表（配合 DragListAdapter） */
public class DragListView extends ListView {

	/** 正在拖动的行，INVALID_POSITION 表示没有拖动 */
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragPosition = INVALID_POSITION;
			// Converts the touch point to an adapter position; INVALID_POSITION means the touch is
			// between or below rows.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted. For example, position 12 with 10 first visible gives
				// child 2.
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item.findViewById(R.id.drag_list_item_image);
				// handle.getLeft() is relative to the handle's parent, so this test matches list
				// coordinates when the handle is a direct child of the row. Touches at or right of
				// the handle's left edge start a drag.
				if (handle != null && ev.getX() >= item.getLeft() + handle.getLeft()) {
					dragPosition = position;
					// Returning true claims the gesture, so later events go to onTouchEvent
					// instead of normal list scrolling.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				((DragListAdapter) getAdapter()).exchange(dragPosition, position);
				// The dragged row now sits at the new position. For example, dragging row 2 onto
				// row 3 calls exchange(2, 3) and then tracks row 3.
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		// While a drag is active, every event is consumed, so the list does not scroll or click.
		return true;
	}
}
