package com.belrazo.binder.model.entity;

/** An agent's binder as the signed-in user has it. */
public class XeAgent extends UserBinder {
}
