/*
 * Holds one WeChatModel entry: id, number and a selection flag.
 */
package com.hm.baoma.model;

/** 会员的一个微信号（getGrabWeChatList、getWeChatList 返回的条目） */
public class WeChatModel {

	private String wechat_id;
	private String wechat_num;
	/** 列表中是否选中，仅在界面上使用 */
	private boolean is_check;

	public String getWechat_id() {
		return wechat_id;
	}

	public String getWechat_num() {
		return wechat_num;
	}

	public void setWechat_num(String wechat_num) {
		this.wechat_num = wechat_num;
	}

	public boolean getIs_check() {
		return is_check;
	}

	public void setIs_check(boolean is_check) {
		this.is_check = is_check;
	}
}
