package com.belrazo.binder.model.entity;

/**
 * A comment pinned to a point of a page: an item of type "position_comment" with the values of a
 * comment and "page_position" (the page's index in its file), "x" and "y".
 */
public class BinderPositionComment extends BinderComment {

    public int getPagePosition() {
        return getInt("page_position");
    }

    public float getX() {
        return getFloat("x");
    }

    public float getY() {
        return getFloat("y");
    }
}
