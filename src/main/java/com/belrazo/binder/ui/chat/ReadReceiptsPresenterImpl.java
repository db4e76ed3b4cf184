/*
 * Presents the read status of each member for one feed of a binder. initialize must come before
 * onViewCreate, because onViewCreate builds the interactor from the stored binder, registers this
 * presenter for binder events and loads the binder. fetchReadReceipts then asks that interactor
 * for the feed's statuses. It wraps the request in showProgress and hideProgress and hands a
 * non-null list to the view. Of all the binder callbacks, only onUserEnterBinder reaches the view,
 * and cleanup releases the interactor.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public class ReadReceiptsPresenterImpl implements ReadReceiptsPresenter, BinderInteractor.OnBinderCallback {
    private ReadReceiptsView view;
    private BinderObject binder;
    private BinderInteractor interactor;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void fetchReadReceipts(BinderFeed feed) {
        if (view != null) {
            view.showProgress();
        }
        // Without an interactor, either before onViewCreate or after cleanup, no request is sent
        // at all.
        if (interactor != null) {
            interactor.fetchFeedStatus(feed, new Interactor.Callback<List<BinderInteractor.ReadStatus>>() {
                @Override
                public void onCompleted(List<BinderInteractor.ReadStatus> readStatuses) {
                    // A null result only hides progress, so the view keeps whatever statuses it
                    // showed before.
                    if (readStatuses == null) {
                        if (view != null) {
                            view.hideProgress();
                        }
                        return;
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.setReadStatus(readStatuses);
                    }
                }

                // The error code and message are dropped, and only the progress indicator is
                // cleared.
                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Clearing the field makes later fetches skip the request, and makes a second cleanup
            // a no-op instead of releasing the interactor twice.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(ReadReceiptsView readReceiptsView) {
        this.view = readReceiptsView;

        // The binder from initialize is needed here, because its object id is read on the next
        // lines.
        interactor = new BinderInteractorImpl(binder);
        interactor.init(this);
        interactor.load(binder.getObjectId(), null);
    }

    @Override
    public void onViewDestroy() {
    }

    @Override
    public void onBinderLoadSuccess(boolean b) {
    }

    @Override
    public void onBinderLoadFailed(int i, String s) {
    }

    @Override
    public void onBinderLoadError(int i, String s) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }

    /**
     * Passes a single member's new read status to the view so it can update that row live, without
     * fetching the whole list again.
     */
    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (view != null) {
            view.onUserEnterBinder(readStatus);
        }
    }
}
