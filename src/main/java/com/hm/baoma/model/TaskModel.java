/*
 * Holds one task row for both task lists. Prices and counts are Strings and are shown as received.
 */
package com.hm.baoma.model;

/** 任务列表中的一个任务（getTaskList 等返回的条目） */
public class TaskModel {

	/**
	 * TaskListAdapter puts this in the title's tag for clicks on the home list.
	 */
	private String task_id;
	/**
	 * TaskRunningListAdapter puts this claim id in the status view's tag instead.
	 */
	private String member_task_id;
	private String task_title;
	private String task_img;
	private String task_vip_price;
	private String task_normal_price;
	private String left_vote_num;
	private String status;

	public String getTask_id() {
		return task_id;
	}

	public String getMember_task_id() {
		return member_task_id;
	}

	public String getTask_title() {
		return task_title;
	}

	public String getTask_img() {
		return task_img;
	}

	public String getTask_vip_price() {
		return task_vip_price;
	}

	public String getTask_normal_price() {
		return task_normal_price;
	}

	public String getLeft_vote_num() {
		return left_vote_num;
	}

	public String getStatus() {
		return status;
	}
}
