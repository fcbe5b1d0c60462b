/*
 * Backs a reorderable list of WeChat numbers: exchange moves one entry and redraws, and
 * getCopyList returns the current order. Each row shows the number and carries the wechat_id as
 * its tag.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.WeChatModel;

import java.util.ArrayList;
import java.util.List;

/** 可拖动排序的微信号列表；每行的 tag 是微信号的 wechat_id（长按删除时读取） */
public class DragListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<WeChatModel> list;

	public DragListAdapter(Context mContext, List<WeChatModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 拖动：把 from 行移到 to 行 */
	public void exchange(int from, int to) {
		// The removal comes first, so to counts positions in the shortened list; moving 0 to 2 in
		// [A, B, C, D] gives [B, C, A, D]. Both indexes must be in range.
		list.add(to, list.remove(from));
		notifyDataSetChanged();
	}

	/** 当前顺序的副本 */
	public List<WeChatModel> getCopyList() {
		// A new list, so later moves do not change it; the model objects themselves are shared.
		return new ArrayList<WeChatModel>(list);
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
			view = LayoutInflater.from(mContext).inflate(R.layout.drag_list_item, parent, false);
		}
		WeChatModel model = list.get(position);
		((TextView) view.findViewById(R.id.drag_list_item_text)).setText(model.getWechat_num());
		// Set on every bind so a recycled row is tagged with the entry it now shows.
		view.setTag(model.getWechat_id());
		return view;
	}
}
