/*
 * Holds one points record: description, amount and time, all as Strings.
 */
package com.hm.baoma.model;

/** 一条积分明细（getMemberIntegralList 返回的条目） */
public class IntegralModel {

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
