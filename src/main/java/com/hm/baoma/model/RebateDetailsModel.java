package com.hm.baoma.model;

/** 一条邀请返利（getMyInvitationLog 返回的条目，与积分明细同样的字段） */
public class RebateDetailsModel extends IntegralModel {
}
