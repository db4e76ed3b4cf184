package com.belrazo.binder.ui.vo;

/** The ids of a member of an organisation group. */
public class BizGroupMemberVO extends EntityVO {
}
