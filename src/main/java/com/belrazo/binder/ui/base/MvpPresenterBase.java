package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Keeps the view (between onViewCreate and onViewDestroy) and the target of a presenter, and
 * forwards progress and errors to the view while there is one.
 */
public class MvpPresenterBase<V extends MvpView, T> implements MvpPresenter<V, T> {

    public V mView;
    protected T mTarget;

    @Override
    public void initialize(T target) {
        mTarget = target;
    }

    @Override
    public void onViewCreate(V view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
        mView = null;
    }

    public void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    public void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    public void showError(String message) {
        if (mView != null) {
            mView.showError(message);
        }
    }

    /**
     * @return a callback that only hides the progress when the call ends, either way
     */
    protected <R> Interactor.Callback<R> getCallbackWithHideProgressOnly(Class<R> resultType, final String tag) {
        return new Interactor.Callback<R>() {
            @Override
            public void onCompleted(R result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(tag, "onError: code={}, message={}", errorCode, message);
                hideProgress();
            }
        };
    }
}
