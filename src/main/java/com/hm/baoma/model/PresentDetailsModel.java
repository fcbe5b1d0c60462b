/*
 * Holds one withdrawal record. PresentDetailListAdapter shows exchange_num with a minus sign and
 * exchange_money with the account.
 */
package com.hm.baoma.model;

/** 一条积分提现记录（getMemberExchangeList 返回的条目） */
public class PresentDetailsModel {

	private String exchange_num;
	private String exchange_money;
	private String member_alipay;
	private String add_time;

	public String getExchange_num() {
		return exchange_num;
	}

	public String getExchange_money() {
		return exchange_money;
	}

	public String getMember_alipay() {
		return member_alipay;
	}

	public String getAdd_time() {
		return add_time;
	}
}
