/*
 * Handles the result of inviteMembers. On success, binders whose requests need approval go on to
 * an owner capability check in InviteOwnerCapCallback, and all others report success at once.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.util.Log;

class InviteCallback implements Interactor.Callback<Void> {
    final BinderPresenterImpl presenter;

    InviteCallback(BinderPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Void data) {
        Log.d(BinderPresenterImpl.TAG, "inviteMembers onCompleted");
        if (this.presenter.binderInteractor != null && BinderUtil.requestNeedApproval(this.presenter.binderObject)) {
            this.presenter.binderInteractor.fetchOwnerCap(new InviteOwnerCapCallback(this));
        } else if (this.presenter.mView != null) {
            this.presenter.mView.onInviteSentSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, message);
        // The error code goes through checkBinderLimitationErrorCode before the view shows the
        // failure.
        UserCapUtil.checkBinderLimitationErrorCode(errorCode);
        if (this.presenter.mView != null) {
            this.presenter.mView.onInviteSentFailed(errorCode, message);
        }
    }
}
