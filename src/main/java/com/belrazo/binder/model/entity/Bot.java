package com.belrazo.binder.model.entity;

/** A bot that can be added to a binder: an item of type "bot". */
public class Bot extends EntityBase {
}
