/*
 * Loads the user's binders and creates new ones through a UserBindersInteractor, then passes the
 * results to the SelectBinderView. initialize registers on the event bus and creates the
 * interactor; it has to run before loadBinders or createBinder, which both use the interactor.
 * cleanup releases the interactor and leaves the bus. onViewCreate shows progress and starts the
 * first load.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.Collection;

public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void> implements
        SelectBinderPresenter {
    private static final String TAG = "SelectBinderPresenterImpl";
    private UserBindersInteractor binderInteractor;

    @Override
    public void initialize(Void params) {
        BusProvider.getInstance().register(this);
        binderInteractor = createInteractor();
    }

    /**
     * A package-private factory, so a subclass in this package can supply a different interactor.
     */
    UserBindersInteractor createInteractor() {
        return new UserBindersInteractorImpl();
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // The null check lets cleanup run a second time, or before initialize, without failing.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);
        mView.showProgress();
        loadBinders();
    }

    @Override
    public void loadBinders() {
        // Both outcomes hide progress; only success updates the list, and errors are only logged.
        binderInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                mView.hideProgress();
                mView.updateBinders(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}",
                        errorCode, errorMsg);
                mView.hideProgress();
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder binder, Bundle context) {
        // A missing "action_id" reads as 0; the whole bundle travels with the event as its tag.
        int actionId = context.getInt("action_id");
        ActionEvent event = new ActionEvent(binder, actionId);
        event.setTag(context);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void createBinder(String name) {
        // These are the presenter's own progress calls, not the view's, and the view is told the
        // result either way.
        showProgress();
        binderInteractor.createBinder(name, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                mView.onNewBinderCreateSuccess(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                        errorCode, errorMsg);
                hideProgress();
                mView.onNewBinderCreateFailed(errorCode, errorMsg);
            }
        });
    }
}
