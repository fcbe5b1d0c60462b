/*
 * Holds one shop item: its id, name, price in points and two image addresses.
 */
package com.hm.baoma.model;

/** 积分商城的一件商品（goodList、myExchangeGood、integralShopBanner 返回的条目） */
public class GoodModel {

	private String good_id;
	private String good_name;
	/**
	 * Kept as a String, so any arithmetic on the price needs parsing first.
	 */
	private String good_price;
	private String good_img;
	private String good_small_img;
	/** 兑换时间，只有已兑换的商品有 */
	private String addtime;

	public String getGood_id() {
		return good_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public String getGood_price() {
		return good_price;
	}

	public String getGood_img() {
		return good_img;
	}

	public String getGood_small_img() {
		return good_small_img;
	}

	public String getAddtime() {
		return addtime;
	}
}
