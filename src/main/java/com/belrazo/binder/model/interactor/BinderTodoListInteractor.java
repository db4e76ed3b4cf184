package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/** The to-dos of a binder: listing, creating and ordering them. */
public interface BinderTodoListInteractor {

    /** Hears the changes of the binder's to-dos, once subscribe ran. */
    interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> todos);

        void onTodoListUpdated(List<AbsTodo> todos);

        void onTodoListDeleted(List<AbsTodo> todos);
    }

    void init(BinderObject binder, OnBinderTodoCallback callback);

    /** Answers the to-dos in their order; then the callback of init hears their changes. */
    void subscribe(Interactor.Callback<List<AbsTodo>> callback);

    /** Answers the to-dos in their order. */
    void retrieveAllTodoList(Interactor.Callback<List<AbsTodo>> callback);

    /** mentionedUserIds: the users named in the text; the first who is a member is assigned the to-do. */
    void createTodo(String name, String note, List<String> mentionedUserIds, Interactor.Callback<BinderTodo> callback);

    /** Puts todo just before next (null: at the end). */
    void moveTodo(AbsTodo todo, AbsTodo next, Interactor.Callback<Void> callback);

    void cleanup();
}
