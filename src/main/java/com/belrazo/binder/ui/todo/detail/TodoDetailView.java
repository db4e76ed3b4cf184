package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoDetailView extends MvpView {

    void showTodoDetails(BinderTodo todo);

    /** All the attachments, each time. */
    void showReferences(List<BinderReference> references);

    /** The newest activity, and how many there are. */
    void showActivities(BinderFeed feed, int count);

    void hideTodoDetails();

    void showBinderSelectView();

    void showCopySuccessMessage();

    void showMoveSuccessMessage();

    void showDeleteConfirmDialog();

    void onViewClosed();
}
