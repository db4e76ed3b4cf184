package com.belrazo.binder.ui.vo;

/** A contact from the user's Google account. */
public class GoogleContact {
}
