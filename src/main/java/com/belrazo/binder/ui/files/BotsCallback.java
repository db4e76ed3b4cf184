/*
 * Hands the bot list fetched after a binder load to the presenter's view through the owning load
 * callback; nothing happens without a view or on error.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

class BotsCallback implements Interactor.Callback<List<Bot>> {
    final BinderLoadCallback loadCallback;

    BotsCallback(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCompleted(List<Bot> bots) {
        if (loadCallback.presenter.view != null) {
            loadCallback.presenter.view.reloadBots(bots);
        }
    }

    @Override
    public void onError(int i, String s) {

    }
}
