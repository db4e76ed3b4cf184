package com.belrazo.binder.model.entity;

/** The signed-in user: the user's record under MxBinderSdk.USERS (item id = user id). */
public class Me extends UserObject {
}
