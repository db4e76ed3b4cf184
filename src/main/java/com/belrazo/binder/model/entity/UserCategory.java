package com.belrazo.binder.model.entity;

/** A category the signed-in user sorts binders into: an item of type "category" under MxBinderSdk.USERS. */
public class UserCategory extends EntityBase {
}
