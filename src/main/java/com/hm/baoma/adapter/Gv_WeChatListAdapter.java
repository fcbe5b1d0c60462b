/*
 * Shows the WeChat numbers used for a task as grid cells, one text view per number. The list is
 * held as given, so each redraw reflects the caller's current list. A cell is inflated only when
 * there is none to recycle.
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

import java.util.List;

/** 任务所用微信号的网格 */
public class Gv_WeChatListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<WeChatModel> list;

	public Gv_WeChatListAdapter(Context mContext, List<WeChatModel> list) {
		this.mContext = mContext;
		this.list = list;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.gv_wechat_item, null);
		}
		((TextView) view.findViewById(R.id.tv_gv_wechat)).setText(list.get(position).getWechat_num());
		return view;
	}
}
