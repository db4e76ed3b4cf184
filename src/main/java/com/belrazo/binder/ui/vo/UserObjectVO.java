package com.belrazo.binder.ui.vo;

/** The ids of a user. */
public class UserObjectVO extends EntityVO {
}
