/*
 * Fills product rows with image, name and price, tags each row with its product id, and shows an
 * exchange time only for items that have one. ConvertedCommodityAdapter and
 * ConvertibleCommodityAdapter reuse these rows unchanged.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.GoodModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 积分商城的商品列表；每行的 tag 是商品 id，点击时据此打开商品详情 */
public class AllCommodityAdapter extends BaseAdapter {

	private final Context mContext;
	private final FinalBitmap fb;
	private final List<GoodModel> list;

	public AllCommodityAdapter(Context mContext, FinalBitmap fb, List<GoodModel> list) {
		this.mContext = mContext;
		this.fb = fb;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.commodity_item, null);
		}
		GoodModel model = list.get(position);
		// Set on every bind so a recycled row carries the id of the product it now shows.
		view.setTag(model.getGood_id());
		// FinalBitmap loads the small product image into the row.
		fb.display((ImageView) view.findViewById(R.id.commodity_item_img), model.getGood_small_img());
		((TextView) view.findViewById(R.id.commodity_item_name)).setText(model.getGood_name());
		((TextView) view.findViewById(R.id.commodity_item_price)).setText(model.getGood_price());
		// 已兑换的商品显示兑换时间
		TextView time = (TextView) view.findViewById(R.id.commodity_item_time);
		time.setText(model.getAddtime());
		// Visibility is set both ways because recycled rows keep their last setting; a null
		// addtime hides the field.
		time.setVisibility(model.getAddtime() == null ? View.GONE : View.VISIBLE);
		return view;
	}
}
