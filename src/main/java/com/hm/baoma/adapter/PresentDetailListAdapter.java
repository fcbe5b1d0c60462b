/*
 * Binds each withdrawal record to a row of the invitation-log layout, reusing rows the list
 * recycles. The three text views show the amount and target account, the points deducted, and the
 * record time.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.PresentDetailsModel;

import java.util.List;

/** 积分提现到支付宝的记录 */
public class PresentDetailListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<PresentDetailsModel> list;

	public PresentDetailListAdapter(Context mContext, List<PresentDetailsModel> list) {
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
			// A row is inflated only when there is none to recycle. With a null parent, the layout
			// root's own layout parameters are not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.invitation_log_item, null);
		}
		// All three texts are set on every call, so a recycled row never keeps the previous
		// record's values. For example, an exchange_num of 500 shows as -500.
		PresentDetailsModel model = list.get(position);
		((TextView) view.findViewById(R.id.log_content)).setText(
				"提现￥" + model.getExchange_money() + "到支付宝 " + model.getMember_alipay());
		((TextView) view.findViewById(R.id.log_integral)).setText("-" + model.getExchange_num());
		((TextView) view.findViewById(R.id.log_time)).setText(model.getAdd_time());
		return view;
	}
}
