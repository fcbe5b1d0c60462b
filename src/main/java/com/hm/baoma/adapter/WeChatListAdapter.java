/*
 * Binds WeChatModel entries to rows that each hold a CheckBox and a text view. A Holder stored as
 * the row's tag caches the two views, so recycled rows skip findViewById. The text view's tag
 * holds wechat_id for long-press handlers.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.WeChatModel;

import java.util.List;

/** 可勾选的微信号列表；行的 tag 是 Holder，微信号文字的 tag 是 wechat_id（长按删除时读取） */
public class WeChatListAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Public and reassignable; every adapter method reads this field at call time, so a replaced
	 * list takes effect on the next refresh.
	 */
	public List<WeChatModel> mList;

	public WeChatListAdapter(Context mContext, List<WeChatModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * Appends without notifying; call notifyDataSetChanged afterwards.
	 */
	public void addNewItem(WeChatModel model) {
		mList.add(model);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.wechat_list_item, null);
			holder = new Holder();
			holder.cb = (CheckBox) view.findViewById(R.id.cb);
			holder.tv = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);
		} else {
			// A recycled row always has a Holder tag, because only this method creates rows and it
			// sets the tag on each new one.
			holder = (Holder) view.getTag();
		}
		WeChatModel model = mList.get(position);
		// The check state comes from the model on every bind, so recycled rows show the right
		// state. Taps on the box are not written back to the model here.
		holder.cb.setChecked(model.getIs_check());
		holder.tv.setText(model.getWechat_num());
		holder.tv.setTag(model.getWechat_id());
		return view;
	}

	public static class Holder {
		public CheckBox cb;
		public TextView tv;
	}
}
