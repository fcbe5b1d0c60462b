/*
 * Reuses the integral-detail row for invitation rebates and only adds a plus sign before the
 * amount.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.RebateDetailsModel;

import java.util.List;

/** 邀请返利明细列表：积分明细的行，返利前加 “+” */
public class RebateDetailListAdapter extends IntegralDetailListAdapter {

	public RebateDetailListAdapter(Context mContext, List<? extends RebateDetailsModel> list) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The parent binds the row first; the sign is added to the text it just set. A recycled
		// row gets a single plus only if the parent resets log_integral on every bind. For
		// example, "20" becomes "+20".
		view = super.getView(position, view, parent);
		TextView integral = (TextView) view.findViewById(R.id.log_integral);
		integral.setText("+" + integral.getText());
		return view;
	}
}
