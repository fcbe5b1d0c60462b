package com.hm.baoma.adapter;

import android.content.Context;

import com.hm.baoma.model.ProfitModel;

import java.util.List;

/** 一位好友带来的收益列表（与返利明细同样的行） */
public class ProfitAdapter extends RebateDetailListAdapter {

	/**
	 * Accepted because ProfitModel extends RebateDetailsModel, which the parent constructor takes
	 * as List<? extends RebateDetailsModel>.
	 */
	public ProfitAdapter(Context mContext, List<ProfitModel> list) {
		super(mContext, list);
	}
}
