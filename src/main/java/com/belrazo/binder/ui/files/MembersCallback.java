/*
 * Passes each member list from the subscription started after a binder load to the presenter's
 * view, reached through the owning load callback; lists arriving with no view attached, and
 * errors, are dropped.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class MembersCallback implements Interactor.Callback<List<BinderMember>> {
    final BinderLoadCallback loadCallback;

    MembersCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(List<BinderMember> members) {
        if (loadCallback.presenter.view != null) {
            loadCallback.presenter.view.reloadBinderMembers(members);
        }
    }

    @Override
    public void onError(int errorCode, String message) {

    }
}
