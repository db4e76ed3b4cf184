/*
 * Shows a transaction's details and steps, and runs the wait that follows a step action. onAction
 * stores the step as pending and hands the action to the presenter. startTimer queues a handler
 * message that shows a waiting text at half the step timeout. At the full timeout the pending step
 * is dropped and the view redrawn if the step's status is still 0. A success, failure or network
 * error posts STOP_TRANSACTION_PROCESSING, which clears the pending step, cancels both timeouts
 * and redraws. Attachment downloads pass a permission check first, then ask the presenter for a
 * URL.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * The transaction details fragment.
 *
 */
public class TransactionDetailsFragment extends AbsFlowDetailsFragment<TransactionContract.PresenterImpl, BinderTransaction, TransactionViewHolder> implements TransactionContract.View, TransactionViewHolder.TransactionButtonActions {

    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();

    /**
     * Handler message codes for the first half of the step wait, the second half, and an immediate
     * end of processing once the presenter reports an outcome.
     */
    private static final int UPDATE_TRANSACTION_STEP_TIMEOUT_1 = 1;
    private static final int UPDATE_TRANSACTION_STEP_TIMEOUT_2 = 2;
    private static final int STOP_TRANSACTION_PROCESSING = 3;

    /**
     * Step whose action was last sent to the presenter. A non-null value means its result is still
     * awaited; it is cleared on success, stop, an unanswered second timeout or destroy.
     */
    private BinderTransaction.Step mPendingStep = null;

    /**
     * Set in createHeaderViewHolder and null until then, which is why the redraw paths check it.
     */
    private TransactionViewHolder mHeaderViewHolder;
    /**
     * Created without a Looper, so it binds to the thread that builds the fragment; its messages
     * change views, so that thread must be the UI thread.
     */
    private Handler mStepTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_TRANSACTION_STEP_TIMEOUT_1:
                    if (mHeaderViewHolder != null) {
                        mHeaderViewHolder.mProcessingView.setText(getString(R.string.Please_wait_we_re_working_on_it));
                    }
                    // Schedules the second half of the wait. The step timeout is in seconds: with
                    // 10 this fires 5000 ms after TIMEOUT_1, so 10000 ms in all.
                    mStepTimeoutHandler.sendEmptyMessageDelayed(UPDATE_TRANSACTION_STEP_TIMEOUT_2, mBaseObject.getStepTimeout() * 1000L / 2);
                    Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_1");
                    break;
                case UPDATE_TRANSACTION_STEP_TIMEOUT_2:
                    // Only a step still at status 0 is reset. If the pending step was already
                    // cleared or its status changed, this message just logs.
                    if (mPendingStep != null && mPendingStep.getStatus() == 0) {
                        mHeaderViewHolder.isButtonClicked = false;
                        mPendingStep = null;
                        if (mHeaderViewHolder != null) {
                            notifyTransactionUpdated();
                            mHeaderViewHolder.reloadSteps();
                        }
                    }
                    Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_2");
                    break;
                case STOP_TRANSACTION_PROCESSING:
                    // Clears the holder's clicked flag and the pending step, then redraws the
                    // status and the steps.
                    mHeaderViewHolder.isButtonClicked = false;
                    mPendingStep = null;
                    if (mHeaderViewHolder != null) {
                        notifyTransactionUpdated();
                        mHeaderViewHolder.reloadSteps();
                    }
                    // Drops any timeouts still queued, so a late second timeout cannot reset a
                    // step sent afterwards.
                    if (mStepTimeoutHandler != null) {
                        mPendingStep = null;
                        mStepTimeoutHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_1);
                        mStepTimeoutHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_2);
                    }
                    Log.i(TAG, "STOP_TRANSACTION_PROCESSING");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the application context, not the activity, and both listener methods are empty, so
     * closing the alert has no other effect.
     */
    private void showAlert(String alertMessage) {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), alertMessage,
                R.string.OK,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                    }

                    @Override
                    public void onCancelled() {
                    }
                });

    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // do nothing here.
    }

    @Override
    protected TransactionContract.PresenterImpl getPresenter() {
        return new TransactionContract.PresenterImpl();
    }

    @Override
    protected TransactionViewHolder createHeaderViewHolder() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_2, null, false);
        // Kept in a field so handler messages and the notify methods can redraw this same holder.
        mHeaderViewHolder = new TransactionViewHolder(getContext(), headerView, this, this);
        return mHeaderViewHolder;
    }

    @Override
    protected void updateTitle() {
        // Title updates that arrive before the base object is loaded are skipped.
        if (mBaseObject == null) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }

        // A null or empty title leaves the current action bar title as it is.
        if (mActionBarView != null && !TextUtils.isEmpty(mBaseObject.getTitle())) {
            mActionBarView.setTitle(mBaseObject.getTitle());
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        // After data ready, just subscribe trans list and steps once, then wait for server's notification
        if (mPresenter != null) {
            mPresenter.subscribeTransList();
            mPresenter.subscribeStepList();
        }
    }

    @Override
    public void notifyStepsCreated(List<BinderTransaction.Step> stepList) {
        Log.e(TAG, "notifyStepsCreated");
        // When new steps create, just update step list
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyStepsUpdated(List<BinderTransaction.Step> stepList) {
        Log.i(TAG, "notifyStepsUpdated");
        // When steps update, just update step list
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyStepsDeleted(List<BinderTransaction.Step> stepList) {
        Log.i(TAG, "notifyStepsDeleted");
        // When steps delete, just update step list
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyTransactionUpdated() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, and handler messages can still arrive then, so the
        // status update is skipped.
        if (activity == null) {
            return;
        }
        Log.i(TAG, "notifyTransactionUpdated");
        // When trans status update, just update status
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.updateStatus();
        }
    }

    @Override
    public void preDownloadAttachment(EntityBase attachment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only BinderFile and BinderPage attachments are handled; any other type is ignored. Each
        // type gets the listener whose cast matches it.
        if (attachment instanceof BinderFile) {
            mPermissionHelper.checkAndRequestPermissions(activity, 20160, new FileDownloadPermissionListener(this, attachment));
        } else if (attachment instanceof BinderPage) {
            mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PageDownloadPermissionListener(this, attachment));
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String fileName) {
        // The file name is passed on as given, and Uri.parse does no checking of the URL text.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl), fileName);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
        // Falls back to the generic retry message when no error text comes back.
        showAlert(TextUtils.isEmpty(errorMsg) ? getString(R.string.We_were_unable_to_process_your_response_Please_try_again) : errorMsg);
    }

    @Override
    public void onAttachmentItemClick() {
        TransactionAttachmentsFragment frag = new TransactionAttachmentsFragment();
        frag.setTargetFragment(TransactionDetailsFragment.this, 256);
        Bundle args = new Bundle();
        // The transaction is copied into a BinderTransactionVO and wrapped with Parceler, because
        // the bundle needs a Parcelable.
        BinderTransactionVO trans = new BinderTransactionVO();
        trans.copyFrom(mBaseObject);
        args.putParcelable("arg_binder_transaction", Parcels.wrap(trans));
        UIDevice.pushFragment(getActivity(), frag, args, R.anim.zoom_in_center, R.anim.zoom_out_center, TransactionAttachmentsFragment.TAG);
    }

    @Override
    public void onAction(View view, BinderTransaction.Step step, TransactionData action) {
        // The step is recorded before the presenter is called, so the timeout handler can later
        // check its status.
        mPendingStep = step;
        if (mPresenter != null) {
            mPresenter.onTransactionsButtonsCallback(action);
        }
    }

    @Override
    public void startTimer() {
        Log.i(TAG, "startTimer");
        // The 1000L keeps the product a long. An odd timeout such as 7 s gives 3500 ms for each
        // half.
        mStepTimeoutHandler.sendEmptyMessageDelayed(UPDATE_TRANSACTION_STEP_TIMEOUT_1, mBaseObject.getStepTimeout() * 1000L / 2);
    }

    @Override
    public void onTransactionCallbackSuccess() {
        Log.i(TAG, "onTransactionCallbackSuccess");
        // Cancels the queued timeouts, then posts STOP rather than redrawing directly, so the
        // reset and redraw run as a handler message.
        if (mStepTimeoutHandler != null) {
            mPendingStep = null;
            mStepTimeoutHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_1);
            mStepTimeoutHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_2);
        }

        mStepTimeoutHandler.sendEmptyMessage(STOP_TRANSACTION_PROCESSING);
    }

    @Override
    public void onTransactionCallbackFailed(String error) {
        // Both failure paths show an alert, then end processing the same way success does,
        // clearing the pending step and the timeouts.
        showAlert(error);
        mStepTimeoutHandler.sendEmptyMessage(STOP_TRANSACTION_PROCESSING);
    }

    @Override
    public void onNetWorkError() {
        showAlert(getString(R.string.We_were_unable_to_process_your_response_Please_try_again));
        mStepTimeoutHandler.sendEmptyMessage(STOP_TRANSACTION_PROCESSING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued timeouts so they do not fire on a destroyed fragment.
        if (mStepTimeoutHandler != null) {
            mPendingStep = null;
            mStepTimeoutHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_1);
            mStepTimeoutHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_2);
        }
    }
}
