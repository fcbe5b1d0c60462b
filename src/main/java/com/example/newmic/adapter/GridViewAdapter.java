/*
 * Binds a list of image paths to grid cells, each with a thumbnail loaded through the shared
 * ImageManager and a toggle that shows whether the path is in the selected list. The adapter only
 * reads the selected list. The owner changes it, usually from the OnItemListener callback, and the
 * toggles catch up on the next getView. setDataList swaps the paths and redraws the grid.
 */
package com.example.newmic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.example.newmic.R;
import com.example.newmic.util.ImageManager;

import java.util.ArrayList;

/** 一个相册中的图片网格；已选的图片勾选，勾选变化交给 OnItemListener */
public class GridViewAdapter extends BaseAdapter {

	public interface OnItemListener {
		void onItem(ToggleButton toggleButton, int position, String path, boolean isChecked);
	}

	private final Context mContext;
	private ArrayList<String> dataList;
	/**
	 * Checked with contains at bind time; when it is null, no cell is shown as checked.
	 */
	private final ArrayList<String> selectedDataList;
	private final ImageManager imageManager;
	private OnItemListener onItemListener;

	public GridViewAdapter(Context mContext, ArrayList<String> dataList,
			ArrayList<String> selectedDataList, ImageManager imageManager) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		this.imageManager = imageManager;
	}

	public void setDataList(ArrayList<String> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.select_imageview, parent, false);
		}
		final String path = dataList.get(position);
		final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggle_button);
		// Set on every bind because a recycled cell keeps the checked state of the path it showed
		// before.
		toggleButton.setChecked(selectedDataList != null && selectedDataList.contains(path));
		// A new listener is set on each bind so it captures this cell's current position and path,
		// not those of the item the view showed last.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemListener != null) {
					// ToggleButton flips its state before the click listener runs, so isChecked
					// here is the new state; the listener also gets the button, so it can flip it
					// back.
					onItemListener.onItem(toggleButton, position, path, toggleButton.isChecked());
				}
			}
		});
		// Asks for a 100 by 100 decode and shows the camera placeholder until the bitmap is ready.
		imageManager.displayImage((ImageView) view.findViewById(R.id.image_view), path,
				R.drawable.camera_default, 100, 100);
		return view;
	}
}
