package com.hm.baoma.model;

/** 一位好友带来的一条收益（getMyInvitationLog 带 from_member_id 返回的条目，与返利条目同样的字段） */
public class ProfitModel extends RebateDetailsModel {
}
