package com.belrazo.binder.ui.vo;

/** The ids of a binder category of the signed-in user. */
public class UserCategoryVO extends EntityVO {
}
