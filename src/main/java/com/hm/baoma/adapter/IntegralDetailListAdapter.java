/*
 * Shows point records as rows of content, amount and time, using the invitation log row layout.
 * The list is typed with a wildcard, so the adapter accepts a list of any IntegralModel subtype
 * and only reads from it.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.IntegralModel;

import java.util.List;

/** 积分明细列表：做任务所得和兑换所花 */
public class IntegralDetailListAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * The wildcard allows reading elements as IntegralModel but not adding them.
	 */
	private final List<? extends IntegralModel> list;

	public IntegralDetailListAdapter(Context mContext, List<? extends IntegralModel> list) {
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
			// Inflated against the parent with attachToRoot false, so the row gets the parent's
			// layout params without being attached twice.
			view = LayoutInflater.from(mContext).inflate(R.layout.invitation_log_item, parent, false);
		}
		IntegralModel model = list.get(position);
		((TextView) view.findViewById(R.id.log_content)).setText(model.getContent());
		((TextView) view.findViewById(R.id.log_integral)).setText(model.getIntegral());
		((TextView) view.findViewById(R.id.log_time)).setText(model.getAdd_time());
		return view;
	}
}
