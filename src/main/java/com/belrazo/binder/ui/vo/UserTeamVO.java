package com.belrazo.binder.ui.vo;

/** The ids of a team. */
public class UserTeamVO extends EntityVO {
}
