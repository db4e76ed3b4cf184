package com.belrazo.binder.ui.vo;

/** The ids of a contact of the signed-in user. */
public class UserContactVO extends EntityVO {
}
