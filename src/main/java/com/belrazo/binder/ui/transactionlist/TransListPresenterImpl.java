/*
 * Connects the binder interactor to the transaction list view, passing on only transactions
 * assigned to the current user. initialize creates the interactor and registers this object for
 * binder and transaction events; onViewCreate then stores the view and loads the binder, so
 * initialize must come first. A successful load subscribes to the binder's transactions, filters
 * them and pushes the full list. Later create, update and delete events are forwarded, and updated
 * items past the status cutoff are also sent as deletions. After onViewDestroy the view is null
 * and pushes are dropped.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

public class TransListPresenterImpl implements TransListContract.Presenter, BinderInteractor.OnBinderCallback,
        BinderInteractor.OnTransactionCallback {
    /**
     * Null before initialize and after cleanup; fetchFlow checks for that, while onViewCreate and
     * onBinderLoadSuccess do not.
     */
    private BinderInteractor interactor;
    private TransListContract.View view;
    private String binderId;

    @Override
    public void fetchFlow(BinderTransaction transaction,
            Interactor.Callback<BinderFlow> callback) {
        if (interactor != null) {
            interactor.fetchFlow(transaction, callback);
        }
    }

    @Override
    public void initialize(String binderId) {
        this.binderId = binderId;
        interactor = new BinderInteractorImpl();
        interactor.init(this);
        interactor.setOnTransactionCallback(this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(TransListContract.View view) {
        this.view = view;
        // The outcome comes back through the OnBinderCallback methods below, where
        // onBinderLoadSuccess is the one that fills the list.
        interactor.load(binderId, null);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onBinderLoadSuccess(boolean isPublic) {
        interactor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> transactions) {
                // A fresh list is built so the view gets only matching items; a null result still
                // yields an empty list, which clears the view's rows.
                final List<BinderTransaction> infoList = new ArrayList<>();
                if (transactions != null) {
                    for (BinderTransaction trans : transactions) {
                        // Statuses above 30 are treated as removed from the list
                        if (trans != null && trans.isAssignedToMe()
                                && trans.getStatus() <= 30) {
                            infoList.add(trans);
                        }
                    }
                }

                if (view != null) {
                    view.setListItems(infoList);
                }
            }

            // Subscription errors are ignored, so the view keeps whatever rows it already shows.
            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Load failures and the other binder events below leave the list unchanged.
     */
    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember typingMember, long userID) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
        if (view != null) {
            view.notifyTransactionsCreated(transactions);
        }
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
        if (view != null) {
            view.notifyTransactionsUpdated(transactions);
        }

        // Same cutoff as the initial filter: an update carrying statuses 10 and 40 first reaches
        // the view as two updated items, then the status-40 item is passed on as a deletion so its
        // row is removed.
        final List<BinderTransaction> deletedList = new ArrayList<>();
        for (BinderTransaction transaction : transactions) {
            if (transaction.getStatus() > 30) {
                deletedList.add(transaction);
            }
        }

        if (!deletedList.isEmpty()) {
            onBinderTransactionsDeleted(deletedList);
        }
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {
        if (view != null) {
            view.notifyTransactionsDeleted(transactions);
        }
    }
}
