/*
 * Copies two optional entries of the capability map fetched after a binder load into the
 * presenter: the delegate flag read by ownerHasDelegate and the tag map behind the has* permission
 * checks. A missing key leaves the earlier value.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.Map;

class OwnerCapCallback implements Interactor.Callback<Map<String, Object>> {
    final BinderLoadCallback loadCallback;

    OwnerCapCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(Map<String, Object> map) {
        if (map.containsKey("has_board_owner_delegate")) {
            loadCallback.presenter.ownerHasDelegate = (Boolean) map.get("has_board_owner_delegate");
        }

        if (map.containsKey("tags")) {
            loadCallback.presenter.binderTags = (Map<String, String>) map.get("tags");
        }
    }

    @Override
    public void onError(int errorCode, String message) {

    }
}
