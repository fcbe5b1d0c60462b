/*
 * Shows the result of a successful points redemption using values from the launching intent's
 * extras: item image, name, points price, remaining points and operation time. The title's back
 * button is hidden, and the right-hand button, relabelled 完成, broadcasts
 * FLUSH_CONVERTED_COMMODITY_ACTION and then finishes the page.
 */
package com.hm.baoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.baoma.info.Constants;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

/**
 *兑换积分支出成功时的提示页面
 *
 */
public class PurchaseSuccessActivity extends BaseActivity {

	private ImageButton leftBtn;// 标题，返回按钮
	private TextView rightBtn;// 标题，功能按钮
	private TextView title;// 标题，title文字

	private ImageView commodity_img;// 商品图片
	private TextView commodity_name;// 商品名称
	private TextView commodity_integral;// 商品所需积分
	private TextView left_available_integral;// 兑奖后还剩下多少積分
	private TextView operation_time;// 操作的时间
	private FinalBitmap fb;// fb加载图片

	@Override
	public void setContentView() {
		setContentView(R.layout.purchase_success);

		// Created here so findViewById can load the item image from the good_small_img extra.
		fb = FinalBitmap.create(PurchaseSuccessActivity.this);

	}

	@Override
	public void findViewById() {

		leftBtn = (ImageButton) this.findViewById(R.id.title_left_btn);
		rightBtn = (TextView) this.findViewById(R.id.title_right_btn);
		title = (TextView) this.findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.purchase_success));
		// INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setText("完成");

		commodity_integral = (TextView) findViewById(R.id.commodity_integral);
		commodity_img = (ImageView) findViewById(R.id.commodity_img);
		commodity_name = (TextView) findViewById(R.id.commodity_name);
		left_available_integral = (TextView) findViewById(R.id.left_available_integral);
		operation_time = (TextView) findViewById(R.id.operation_time);

		// Every extra is read with getString, so the caller must put these values as strings; a
		// key that is missing shows as empty text.
		fb.display(commodity_img, getIntent().getExtras().getString(
				"good_small_img"));
		commodity_name.setText(getIntent().getExtras().getString("good_name"));
		commodity_integral.setText(getIntent().getExtras().getString(
				"good_price"));
		left_available_integral.setText(getIntent().getExtras().getString(
				"left_available_integral"));
		operation_time
				.setText(getIntent().getExtras().getString("addtime"));

	}

	@Override
	public void setListener() {

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//发送一条通知，使积分兑换页面刷新
				Intent intent = new Intent(
						Constants.FLUSH_CONVERTED_COMMODITY_ACTION);
				sendBroadcast(intent);
				// Closes this page after the broadcast, returning to whichever page is below it.
				finish();
			}
		});
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle data) {

	}

	@Override
	public String getJSONObject() throws JSONException {
		// No request is built here, since this page makes no network call.
		return null;
	}

}
