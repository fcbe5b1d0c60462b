/*
 * Holds one invited friend's id, name and avatar address.
 */
package com.hm.baoma.model;

/** 我邀请的好友（getMyInvitationList 返回的条目） */
public class InvitedFriendModel {

	private String member_id;
	private String member_name;
	private String member_img;

	public String getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getMember_img() {
		return member_img;
	}
}
