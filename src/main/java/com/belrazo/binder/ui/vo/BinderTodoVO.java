package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

/** A {@link BinderTodo} by its ids. */
public class BinderTodoVO extends EntityVO {

    public void copyFrom(BinderTodo entity) {
        copyIds(entity);
    }
}
