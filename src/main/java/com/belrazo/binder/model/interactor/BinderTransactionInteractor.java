package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/** One transaction: its steps and attachments, and acting on a step. */
public interface BinderTransactionInteractor {

    /** Hears the transaction's steps once subscribeSteps ran, its attachments once subscribeReferences ran. */
    interface OnBinderTransactionCallback {
        void onTransStepsCreated(List<BinderTransaction.Step> steps);

        void onTransStepsUpdated(List<BinderTransaction.Step> steps);

        void onTransStepsDeleted(List<BinderTransaction.Step> steps);

        void onAttachmentsCreated(List<BinderReference> attachments);

        void onAttachmentsUpdated(List<BinderReference> attachments);

        void onAttachmentsDeleted(List<BinderReference> attachments);
    }

    void init(BinderTransaction transaction, OnBinderTransactionCallback callback);

    void subscribeSteps();

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    /** The signed-in user, the step's assignee, clicks the step's button buttonId. */
    void submitStep(String stepId, String buttonId, Interactor.Callback<Void> callback);

    void cleanup();
}
