/*
 * initialize creates a profile interactor with this presenter as its callback, so changes to the
 * to-do come back through the on… methods. showComments asks the interactor for the activities,
 * picks the live comments from them and pushes the list to the fragment. Comment creations,
 * updates and deletions and new activities all rerun that query, while other changes are ignored.
 * addComment only sends the text and relies on those callbacks to show the result. cleanup
 * releases the interactor.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The to-do's comments are those its "commented" activities (feed 605) name; the list is shown
 * again on each change of the to-do's comments or activities.
 */
class TodoCommentsPresenter extends MvpPresenterBase<TodoCommentsFragment, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback {

    private TodoProfileInteractor profileInteractor;

    @Override
    public void initialize(BinderTodo todo) {
        super.initialize(todo);
        profileInteractor = new TodoProfileInteractorImpl();
        // Passing this makes the presenter the receiver of every change callback below.
        profileInteractor.init(todo, this);
    }

    @Override
    public void onViewCreate(TodoCommentsFragment view) {
        super.onViewCreate(view);
        // The first load happens only once a view exists to show it.
        showComments();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The interactor is released after the base cleanup, so its callbacks stop with the
        // presenter.
        profileInteractor.cleanup();
    }

    private void showComments() {
        // Every call, whether from onViewCreate or from a change callback, sends a new
        // subscribeActivities request and rebuilds the list from scratch.
        profileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                List<BinderComment> comments = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    // Example: a type 605 feed with a live comment, a type 605 feed whose comment
                    // is deleted and a feed of another type give a list of one comment; a 605 feed
                    // with no comment is dropped too.
                    BinderComment comment = feed.getType() == 605 ? feed.getTodoComment() : null;
                    if (comment != null && !comment.isDeleted()) {
                        comments.add(comment);
                    }
                }
                // The result is asynchronous, and by then the fragment may be gone.
                if (mView != null) {
                    mView.showComments(comments);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    void addComment(String text) {
        // Only the text is sent, and the other arguments are left null or 0. Success does nothing
        // here, because the list comes back through onCommentsCreated or onActivitiesCreated.
        profileInteractor.createComment(text, null, null, 0, new Interactor.Callback<BinderComment>() {
            @Override
            public void onCompleted(BinderComment comment) {
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
        showComments();
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
        showComments();
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
        showComments();
    }

    /**
     * A new activity may be a comment entry, so the list is rebuilt; updated or deleted activities
     * do not trigger this.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        showComments();
    }

    /**
     * Activity updates and deletions are not watched, so a change that only arrives this way is
     * not shown until another callback fires.
     */
    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
    }

    /**
     * Attachment and to-do changes do not touch the comment list.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
    }

    @Override
    public void onTodoUpdated() {
    }

    @Override
    public void onTodoDeleted() {
    }

    @Override
    public void onTodoReminderUpdated() {
    }
}
