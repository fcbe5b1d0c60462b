package com.hm.baoma.model;

/** 一位好友带来的一条收益（getMyInvitationLog 带 from_member_id 返回的条目） */
public class ProfitModel {

	private String content;
	private String integral;
	private String add_time;

	public String getContent() {
		return content;
	}

	public String getIntegral() {
		return integral;
	}

	public String getAdd_time() {
		return add_time;
	}
}
