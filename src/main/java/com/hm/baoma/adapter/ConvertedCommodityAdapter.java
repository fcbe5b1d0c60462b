/*
 * Product list for exchanged items; the parent's rows show the exchange time whenever addtime is
 * set.
 */
package com.hm.baoma.adapter;

import android.content.Context;

import com.hm.baoma.model.GoodModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 已兑换的商品列表（带兑换时间） */
public class ConvertedCommodityAdapter extends AllCommodityAdapter {

	public ConvertedCommodityAdapter(Context mContext, FinalBitmap fb, List<GoodModel> list) {
		super(mContext, fb, list);
	}
}
