/*
 * Chooses the message shown after an invite in a binder that needs approval. A true
 * has_board_owner_delegate value shows the pending-invite tip, while false, a missing key or an
 * error all show plain success.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.Map;

class InviteOwnerCapCallback implements Interactor.Callback<Map<String, Object>> {
    final InviteCallback inviteCallback;

    InviteOwnerCapCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    @Override
    public void onCompleted(Map<String, Object> data) {
        if (data.containsKey("has_board_owner_delegate")) {
            // The value is cast and unboxed straight from the map, so it must be a non-null
            // Boolean.
            boolean hasDelegate = (Boolean) data.get("has_board_owner_delegate");
            Log.d(BinderPresenterImpl.TAG, "fetchOwnerCap: value={}", hasDelegate);
            if (hasDelegate) {
                if (this.inviteCallback.presenter.mView != null) {
                    this.inviteCallback.presenter.mView.showPendingInviteTip();
                }
            } else if (this.inviteCallback.presenter.mView != null) {
                this.inviteCallback.presenter.mView.onInviteSentSuccess();
            }
        } else if (this.inviteCallback.presenter.mView != null) {
            this.inviteCallback.presenter.mView.onInviteSentSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (this.inviteCallback.presenter.mView != null) {
            this.inviteCallback.presenter.mView.onInviteSentSuccess();
        }
    }
}
