package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Contract between the transaction list screen and its presenter.
 */
public interface TransListContract {
    /**
     * Gets the full list once through setListItems, then created, updated and deleted batches as
     * they arrive.
     */
    interface View extends MvpView {
        void setListItems(List<BinderTransaction> infoList);

        void notifyTransactionsCreated(List<BinderTransaction> infoList);

        void notifyTransactionsUpdated(List<BinderTransaction> infoList);

        void notifyTransactionsDeleted(List<BinderTransaction> infoList);
    }

    /**
     * Initialized with the binder id whose transactions are listed.
     */
    interface Presenter extends MvpPresenter<TransListContract.View, String> {

        /**
         * Fetch the transaction's flow with the specified callback.
         *
         * @param transaction
         *            The transaction which you want to fetch its flow.
         * @param callback
         *            Receives the fetched flow or the error.
         */
        void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback);
    }
}
