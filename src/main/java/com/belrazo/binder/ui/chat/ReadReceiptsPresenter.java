package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the read receipts screen: who has read a feed of the binder, and when.
 */
public interface ReadReceiptsPresenter extends MvpPresenter<ReadReceiptsView, BinderObject> {

    void fetchReadReceipts(BinderFeed feed);
}
