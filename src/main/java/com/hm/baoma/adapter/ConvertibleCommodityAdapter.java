/*
 * Product list for items that can be exchanged, using the parent's rows unchanged.
 */
package com.hm.baoma.adapter;

import android.content.Context;

import com.hm.baoma.model.GoodModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 积分够兑换的商品列表 */
public class ConvertibleCommodityAdapter extends AllCommodityAdapter {

	public ConvertibleCommodityAdapter(Context mContext, FinalBitmap fb, List<GoodModel> list) {
		super(mContext, fb, list);
	}
}
