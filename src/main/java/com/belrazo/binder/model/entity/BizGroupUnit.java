package com.belrazo.binder.model.entity;

/** A group of an organisation: an object of its own, holding its members as items of type "member". */
public class BizGroupUnit extends EntityBase {
}
