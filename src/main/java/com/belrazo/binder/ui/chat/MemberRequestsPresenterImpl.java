/*
 * Drives the member-requests screen. initialize builds a binder object that holds only the binder
 * id, starts a feeds interactor that calls back into this class, and registers on the event bus.
 * onViewCreate stores the view and subscribes to pending invites, which fill the list through
 * setListItems. Created and updated feeds are then forwarded to the view while one is attached.
 * Approve and deny set a feed's status to 20 or 30, and cleanup releases the interactor and
 * unregisters from the bus. initialize must run before onViewCreate, or no subscription is made.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements MemberRequestsPresenter, BinderFeedsInteractor.OnBinderFeedCallback {
    private static final String TAG = MemberRequestsPresenterImpl.class.getSimpleName();
    /**
     * Null before onViewCreate and after onViewDestroy; every call to the view checks it first.
     */
    private MemberRequestsView view;
    /**
     * Null before initialize and after cleanup; actions taken while it is null are skipped without
     * notice.
     */
    private BinderFeedsInteractor interactor;

    private BinderObject binder;

    @Override
    public void initialize(UserBinderVO arg) {
        interactor = new BinderFeedsInteractorImpl();
        UserBinder binderObject = arg.toUserBinder();
        // Only the object id is copied into this binder; it is the object both the interactor and
        // getBinder work with.
        binder = new BinderObject();
        binder.setObjectId(binderObject.getBinderId());
        // Passing this makes onBinderFeedsCreated and onBinderFeedsUpdated receive the
        // interactor's feed changes.
        interactor.init(binder, this);
        // Registration is what lets subscribeEvents receive bus events; cleanup undoes it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        // Otto's unregister rejects an object that was never registered, so cleanup expects
        // initialize to have run.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        // Event 153: a binder member's role changed; close if the member is no longer delegate or owner.
        if (event.getId() == 153) {
            // The tag of event 153 is expected to be a BinderMember. A null member, or one who is
            // still a delegate or owner, leaves the screen open.
            BinderMember member = (BinderMember) event.getTag();
            if (member != null && !member.isDelegate() && !member.isOwner()) {
                if (view != null) {
                    view.close();
                }
            }
        }
    }

    @Override
    public void onViewCreate(MemberRequestsView view) {
        this.view = view;
        if (interactor != null) {
            interactor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> response) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    // A null response is ignored. Otherwise the collection is copied into a new
                    // list before the view gets it.
                    if (MemberRequestsPresenterImpl.this.view != null && response != null) {
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList<BinderFeed>(response));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Errors are only logged, so the list stays as it was.
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Feed callbacks that arrive after this point are dropped, because they check view first.
        this.view = null;
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public void denyInviteRequest(BinderFeed binderFeed) {
        if (interactor != null) {
            // 30: rejected
            interactor.setFeedStatus(binderFeed, 30, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void approveInviteRequest(BinderFeed binderFeed) {
        if (interactor != null) {
            // 20: approved
            interactor.setFeedStatus(binderFeed, 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void denyAllRequests(List<BinderFeed> binderFeedList) {
        // A null list is ignored. Otherwise each feed is sent on its own, with its own status
        // request and callback.
        Log.i(TAG, "denyAllRequests()");
        if (binderFeedList != null) {
            for (BinderFeed feed : binderFeedList) {
                denyInviteRequest(feed);
            }
        }
    }

    @Override
    public void approveAllRequests(List<BinderFeed> binderFeedList) {
        // Same as denyAllRequests, but each feed is set to status 20.
        Log.i(TAG, "approveAllRequests()");
        if (binderFeedList != null) {
            for (BinderFeed feed : binderFeedList) {
                approveInviteRequest(feed);
            }
        }
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        // Passes the raw list through; the view adds these feeds without filtering them by status.
        if (view != null) {
            view.notifyItemsCreated(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        if (view != null) {
            view.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        //ignore
    }

    @Override
    public void onBinderTooManyFeeds() {
        //ignore
    }
}
