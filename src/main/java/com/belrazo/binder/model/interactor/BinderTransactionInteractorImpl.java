/*
 * Serves one transaction of a binder by forwarding changes to its steps and attachment references
 * to the init callback, and by submitting a step for the signed-in assignee. Each kind of change
 * is forwarded only after its subscribe method has set its flag. init stores the transaction and
 * resets both flags, so the subscribe methods must follow init; cleanup ends the binder
 * subscription and clears both flags. submitStep logs the click, completes the step, completes the
 * transaction once every one of its steps is done, and then posts the feed.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Collections;
import java.util.List;

/**
 * The transaction's steps are items of type "step" and its attachments items of type "reference",
 * each with its id under "transaction_id". Acting on a step logs an item of type "action_log"
 * ("step_id", "click_btn_id", "actor_id"), marks the step completed (status 20; 0/10 wait, 30 is
 * declined) and the transaction completed (status 30; 40 canceled, 50 expired) after its last
 * step, and posts feed 1225 ("transaction_id", "step_log_ids").
 */
public class BinderTransactionInteractorImpl extends InteractorBase implements BinderTransactionInteractor {
    /**
     * Feed type posted after every write of a submit has succeeded.
     */
    static final int FEED_STEP_SUBMITTED = 1225;
    static final int STEP_DONE = 20;
    static final int TRANSACTION_DONE = 30;

    private BinderTransaction mTransaction;
    private String mBinderId;
    private OnBinderTransactionCallback mCallback;
    private boolean mStepsSubscribed;
    private boolean mReferencesSubscribed;

    @Override
    public void init(BinderTransaction transaction, OnBinderTransactionCallback callback) {
        mTransaction = transaction;
        // The transaction's object id serves as the binder id for every request.
        mBinderId = transaction.getObjectId();
        mCallback = callback;
        // Reset here so that a second init forwards nothing until the subscribe methods run again.
        mStepsSubscribed = mReferencesSubscribed = false;
        // A null callback drops any earlier subscription, and nothing is heard.
        if (callback == null) {
            unsubscribe();
            return;
        }
        subscribe(mBinderId, new ItemChanges(mBinderId) {
            @Override
            void onItemChange(String event, String itemId, JsonResponseData item, JsonResponseData before) {
                String transactionId = mTransaction.getId();
                // Steps of this transaction are checked first; the reference branch is reached
                // only when the item is not such a step or steps are not subscribed.
                if (mStepsSubscribed && is(item, "step", "transaction_id", transactionId)) {
                    List<BinderTransaction.Step> steps = one(mBinderId, itemId, BinderTransaction.Step.class);
                    if (CREATED.equals(event)) {
                        mCallback.onTransStepsCreated(steps);
                    } else if (UPDATED.equals(event)) {
                        mCallback.onTransStepsUpdated(steps);
                    } else {
                        mCallback.onTransStepsDeleted(steps);
                    }
                } else if (mReferencesSubscribed && is(item, "reference", "transaction_id", transactionId)) {
                    List<BinderReference> references = one(mBinderId, itemId, BinderReference.class);
                    if (CREATED.equals(event)) {
                        mCallback.onAttachmentsCreated(references);
                    } else if (UPDATED.equals(event)) {
                        mCallback.onAttachmentsUpdated(references);
                    } else {
                        // Every event other than created or updated is taken as a deletion.
                        mCallback.onAttachmentsDeleted(references);
                    }
                }
            }
        });
    }

    @Override
    public void subscribeSteps() {
        // Sends no initial list; only later changes are forwarded.
        mStepsSubscribed = true;
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<BinderReference>> callback) {
        mReferencesSubscribed = true;
        // Answers this transaction's current references at once; later changes reach the init
        // callback.
        done(callback, ItemChanges.refs(mBinderId, BinderReference.class, "type", "reference",
                "transaction_id", mTransaction.getId()));
    }

    @Override
    public void submitStep(String stepId, String buttonId, Interactor.Callback<Void> callback) {
        JsonResponseData step = read(mBinderId, stepId);
        // A missing item, or a step that belongs to another transaction, answers not found.
        if (step == null || !ItemChanges.is(step, "step", "transaction_id", mTransaction.getId())) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no step " + stepId);
            return;
        }
        String me = ItemChanges.myMemberId(mBinderId);
        // Only the step's assignee may submit; a user with no member id (null) is refused as well.
        if (me == null || !me.equals(step.stringValueWithKey("assignee_id"))) {
            ItemChanges.fail(callback, ERROR_NO_PERMISSION, "step " + stepId + " is not assigned to the user");
            return;
        }
        String logId = create(mBinderId, "action_log", callback, "step_id", stepId, "click_btn_id", buttonId,
                "actor_id", me, "timestamp", System.currentTimeMillis());
        // Each failed write has already told callback, so the method simply returns.
        if (logId == null || !update(mBinderId, stepId, callback, "status", STEP_DONE)) {
            return;
        }
        // The listing includes the step just marked done, so a submit of the last open step
        // completes the transaction; e.g. statuses 20, 20, 10 leave it open, while 20, 20, 20 set
        // status 30. With no steps listed, allDone stays true.
        boolean allDone = true;
        for (JsonResponseData other : list(mBinderId, "type", "step", "transaction_id", mTransaction.getId())) {
            allDone &= other.longValueWithKey("status") == STEP_DONE;
        }
        // updated_time is written in both cases; status only when every step is done.
        long now = System.currentTimeMillis();
        if (!(allDone ? update(mBinderId, mTransaction.getId(), callback, "updated_time", now, "status", TRANSACTION_DONE)
                : update(mBinderId, mTransaction.getId(), callback, "updated_time", now))) {
            return;
        }
        // The feed carries only this submit's log id.
        postFeed(mBinderId, FEED_STEP_SUBMITTED, "transaction_id", mTransaction.getId(),
                "step_log_ids", Collections.singletonList(logId));
        done(callback, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Stops forwarding both kinds of change after the base class ends the subscription.
        mStepsSubscribed = mReferencesSubscribed = false;
    }
}
