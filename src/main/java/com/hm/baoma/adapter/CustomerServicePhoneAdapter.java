/*
 * Shows each customer service entry as a row with its name and phone number, inflating a row only
 * when the list view has none to recycle. The list is the caller's own, read by position.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.CustomerServiceModel;

import java.util.List;

/** 客服电话列表 */
public class CustomerServicePhoneAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<CustomerServiceModel> list;

	public CustomerServicePhoneAdapter(Context mContext, List<CustomerServiceModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.customer_service_item, null);
		}
		// Both text fields are rewritten on every bind, so recycled rows show no stale values.
		CustomerServiceModel model = list.get(position);
		((TextView) view.findViewById(R.id.service_name)).setText(model.getService_name());
		((TextView) view.findViewById(R.id.service_phone)).setText(model.getService_phone());
		return view;
	}
}
