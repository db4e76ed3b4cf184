/*
 * Screen contract for read receipts: it gets the full status list once fetched, then single-member
 * updates as users open the binder.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ReadReceiptsView extends MvpView {
    public void setReadStatus(List<BinderInteractor.ReadStatus> data);

    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);
}
