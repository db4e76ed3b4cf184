/*
 * Keeps a transaction's attachment list on screen. initialize stores the transaction, registers on
 * the event bus and binds an interactor that calls back into this presenter, and onViewCreate
 * triggers the first fetch. Attachment create, update and delete callbacks, and bus event 197,
 * each refetch the references and push the ones whose original file is not deleted to the view.
 * download hands an entity off by posting bus event 203. cleanup releases the interactor and
 * unregisters from the bus, so initialize must come first to pair the register and unregister.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The presenter of Transaction Attachments detail.
 */
public class TransactionAttachmentsPresenterImpl extends MvpPresenterBase<TransactionAttachmentsView, BinderTransaction>
        implements BinderTransactionInteractor.OnBinderTransactionCallback {

    private static final String tag = TransactionAttachmentsPresenterImpl.class.getSimpleName();

    private BinderTransaction transaction;

    private BinderTransactionInteractor interactor;

    @Override
    public void initialize(BinderTransaction obj) {
        this.transaction = obj;
        BusProvider.getInstance().register(this);
        interactor = new BinderTransactionInteractorImpl();
        // Passing this makes the attachment callbacks below trigger refreshes, while the step
        // callbacks are ignored.
        interactor.init(transaction, this);
    }

    @Override
    public void onViewCreate(TransactionAttachmentsView view) {
        super.onViewCreate(view);
        // Fetches as soon as a view exists, so the list appears without waiting for a change
        // callback.
        refreshAttachments();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 197: {
                refreshAttachments();
                break;
            }
        }
    }

    @Override
    public void onTransStepsCreated(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onTransStepsUpdated(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onTransStepsDeleted(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        refreshAttachments();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        refreshAttachments();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        refreshAttachments();
    }

    /**
     * Skips fetching when initialize has not supplied a transaction.
     */
    private void refreshAttachments() {
        if (transaction == null) {
            return;
        }

        fetchAttachments();
    }

    private void fetchAttachments() {
        if (interactor != null) {
            // Each call starts a new subscription through the interactor, and nothing happens
            // after cleanup has nulled it.
            interactor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> resultList) {
                    Log.i(tag, "fetchFlowAttachments: success");
                    List<EntityBase> attachments = new ArrayList<EntityBase>();
                    // A null or empty result still reaches the view as an empty list, which
                    // replaces what was shown. Example: three references, one of whose original
                    // file is deleted, yield two entries.
                    if (resultList != null && !resultList.isEmpty()) {
                        Iterator iterator = resultList.iterator();
                        while (iterator.hasNext()) {
                            BinderReference reference = (BinderReference) iterator.next();
                            if (!reference.isOriginalFileDeleted()) {
                                attachments.add(reference);
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showAttachmentList(attachments);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are only logged, and the view keeps its previous list.
                    Log.e(tag, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    public void download(EntityBase obj) {
        if (obj == null) {
            return;
        }

        // 203 is the id that TransactionContract.PresenterImpl.onSubscribeEvent reacts to by
        // casting the event source back to EntityBase, so the entity must be passed as the source.
        ActionEvent event = new ActionEvent(obj, 203);
        BusProvider.getInstance().post(event);
    }
}
