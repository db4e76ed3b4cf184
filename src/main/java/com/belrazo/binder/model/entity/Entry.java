package com.belrazo.binder.model.entity;

/** A file offered by an agent to import: an item of type "entry" of the agent's binder. */
public class Entry extends EntityBase {
}
