/*
 * Shows the details of one text-message feed and keeps the view in step with changes to it.
 * setFeed stores the feed; update and delete notifications from the inherited feeds interactor are
 * matched against its id, and a match tells the view to refresh or close. The class also requests
 * a web-app link, sends bot post-backs while showing progress, forwards chat text to another
 * binder when an Otto action event arrives, and deletes the current comment. cleanup clears the
 * stored feed, so any later notification matches nothing.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.BotPostBackTask;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TextMessageFlowDetailsPresenterImpl extends AbsFlowDetailsPresenter<TextMessageFlowDetailsView, BinderComment> {
    static final String TAG = TextMessageFlowDetailsPresenterImpl.class.getSimpleName();
    /**
     * Feed whose id is compared with update and delete notifications; while it is null, those
     * notifications are ignored.
     */
    private BinderFeed feed;

    protected void setFeed(BinderFeed feed) {
        this.feed = feed;
    }

    @Override
    public void onBinderLoadSuccess(boolean binderExisted) {
        super.onBinderLoadSuccess(binderExisted);
    }

    public void subscribeFeeds() {
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.subscribeAllFeeds(null);
        } else {
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        feed = null;
    }

    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String link) {
                    // Progress is hidden on both success and error, but only success navigates,
                    // and only while a view is still attached.
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(link);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                }
            });
        }
    }

    public void botPostBack(BinderFeed feed, String message, String msgID, String mid, String pageFbID) {
        showProgress();
        // The view is passed into the task, so the task handles the result itself rather than
        // through callbacks on this presenter.
        new BotPostBackTask(feed, message, msgID, mid, pageFbID, mView).execute();
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> updatedFeeds) {
        if (updatedFeeds != null && feed != null) {
            // The loop has no break, so if one batch holds the same id twice, the view is notified
            // once for each match.
            for (BinderFeed f : updatedFeeds) {
                if (TextUtils.equals(f.getId(), feed.getId())) {
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                }
            }
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> deletedFeeds) {
        // This matches by id in the same way as the update handler, so a batch with two matching
        // entries calls notifyBaseObjectDelete twice.
        if (deletedFeeds != null && feed != null) {
            for (BinderFeed f : deletedFeeds) {
                if (TextUtils.equals(f.getId(), feed.getId())) {
                    if (mView != null) {
                        mView.notifyBaseObjectDelete();
                    }
                }
            }
        }
    }

    @Override
    public void onBinderTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
    }

    /*
        event id 179 is used to post a forwarded message
        ActionEvent.source: UserBinder chat stub binder object
        ActionEvent.tag: Bundle holding the raw message under "data", if there's any
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent activityResultEvent) {
        // Events with any other id pass through this method without effect.
        if (activityResultEvent.getId() == 179) {
            // The cast expects the source to be a UserBinder, as the comment above describes; any
            // other type throws ClassCastException.
            final UserBinder source = (UserBinder) activityResultEvent.getSource();
            String message = null;

            final Bundle data = (Bundle) activityResultEvent.getTag();

            if (data != null) {
                message = data.getString("data");
            }

            // A missing bundle, a missing "data" key and an empty string all return here, before
            // progress is shown.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            Log.d(TAG, "chat copy \"{}\" to binder {}:", message, source.getName());

            // This object carries only the destination binder's id, so the new feeds interactor
            // below points at that binder rather than at the one this presenter shows.
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(source.getBinderId());

            BinderInteractor interactor = new BinderInteractorImpl();
            interactor.init(null);
            interactor.load(source.getBinderId(), null);

            // This local variable hides the inherited field, so the forward goes through this new
            // interactor and not through the presenter's own.
            BinderFeedsInteractor mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
            mBinderFeedsInteractor.init(binderObject, null);
            if (mChatController != null) {
                mBinderFeedsInteractor.setCustomChatContentListener(mChatController.getCustomChatContentListener());
            }

            showProgress();

            mBinderFeedsInteractor.forwardTextMessage(message, null, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errCode, String error) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errCode, error);
                    hideProgress();
                }
            });

            // The binder interactor is cleaned up as soon as forwardTextMessage returns, without
            // waiting for the forward's callback.
            interactor.cleanup();
        }
    }

    public void deleteComment() {
        // Without a base object there is no comment to delete, so the method does nothing.
        if (mBaseObject == null) {
            return;
        }
        if (mBinderFeedsInteractor != null) {
            // The outcome is only logged; the view is not told about success or failure here.
            mBinderFeedsInteractor.deleteComment(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }
}
