/*
 * Lists cities with a letter header above the first city of each initial. getView asks
 * getPositionForSection whether its row is the first with that letter, so the list should be
 * grouped by initial. updateListView swaps the list and redraws.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.CitySortModel;

import java.util.List;

/** 城市列表：每组第一项上方显示首字母，城市名的 tag 是城市编号 */
public class CitySortAdapter extends BaseAdapter {

	private List<CitySortModel> list;
	private final Context mContext;

	public CitySortAdapter(Context mContext, List<CitySortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 列表改变时刷新 */
	public void updateListView(List<CitySortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.city_sort_item, null);
		}
		CitySortModel model = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		TextView title = (TextView) view.findViewById(R.id.title);
		// The sort letters must not be empty, since their first character is read.
		String letters = model.getSortLetters();
		// Example: with initials A, B, B at positions 0 to 2, position 2 finds the first B at 1,
		// so its header is hidden.
		if (position == getPositionForSection(letters.charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letters);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getName());
		// Set on every bind so a recycled row's tag matches the city it shows.
		title.setTag(model.getId());
		return view;
	}

	/** 首字母为 section 的第一项的位置，没有时为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// The char is compared with section as an int; this linear scan runs once for each
			// bound row.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
