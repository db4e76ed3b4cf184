/*
 * Binds a BinderTransaction into the flow header. bindBaseObject sets the title and calls
 * updateStatus and reloadSteps, and those two can also be called on their own when the transaction
 * changes. reloadSteps sorts the steps and takes the first with status 0 as the current one. It
 * then redraws the step views and the attachment count, and builds one button per action of that
 * step. A press sets the public isButtonClicked flag, which blocks further presses and stops
 * buttons being rebuilt until the flag is cleared.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.TransactionData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The header of a transaction's flow: its title and status, its steps with their assignees, and
 * the buttons of the step waiting for the signed-in user. A button press goes to the
 * {@link TransactionButtonActions} once, until the buttons are reset.
 */
public class TransactionViewHolder extends BaseFlowDetailsViewHolder {

    public interface TransactionButtonActions {
        void onAction(View view, BinderTransaction.Step step, TransactionData action);
    }

    /** Shown while a pressed button waits for its answer. */
    public TextView mProcessingView;
    /** Set by a button press; the screen clears it when the step is answered or times out. */
    public boolean isButtonClicked;

    private final TransactionButtonActions mActions;
    private final TextView mTitle;
    private final TransactionStatusView2 mStatus;
    private final ViewGroup mSteps;
    private final ViewGroup mButtons;
    private final TextView mAttachments;

    public TransactionViewHolder(Context context, View itemView, OnItemClickListener listener, TransactionButtonActions actions) {
        super(context, itemView, listener);
        mActions = actions;
        mTitle = (TextView) itemView.findViewById(R.id.tv_flow_base_name);
        mStatus = (TransactionStatusView2) itemView.findViewById(R.id.tv_flow_trans_status);
        mSteps = (ViewGroup) itemView.findViewById(R.id.layout_flow_trans_steps);
        mButtons = (ViewGroup) itemView.findViewById(R.id.layout_flow_trans_buttons);
        mProcessingView = (TextView) itemView.findViewById(R.id.tv_flow_trans_processing);
        mAttachments = (TextView) itemView.findViewById(R.id.tv_attachments_count);
    }

    private BinderTransaction transaction() {
        return (BinderTransaction) mBaseObject;
    }

    @Override
    protected void bindBaseObject() {
        mTitle.setText(transaction().getTitle());
        updateStatus();
        reloadSteps();
    }

    public void updateStatus() {
        if (mBaseObject != null) {
            mStatus.setStatus(transaction().getDisplayStatus());
        }
    }

    /** Lists the steps in order, and the buttons of the first pending step when it is the user's. */
    public void reloadSteps() {
        if (mBaseObject == null) {
            return;
        }
        BinderTransaction transaction = transaction();
        List<BinderTransaction.Step> steps = transaction.getSteps();
        // After sorting, "current" is the earliest step with status 0 in TransactionUtil's order,
        // or null when there is none.
        TransactionUtil.sort(steps);
        BinderTransaction.Step current = null;
        for (BinderTransaction.Step step : steps) {
            if (step.getStatus() == 0) {
                current = step;
                break;
            }
        }
        mSteps.removeAllViews();
        for (int i = 0; i < steps.size(); i++) {
            // Each step view receives the current step's order number, or -1 when no step has
            // status 0, along with the 1-based position i + 1 and the index i.
            BinderFlowUtil.addTransStepView(mContext, mSteps, transaction, steps.get(i),
                    current == null ? -1 : current.getOrderNumber(), i + 1, i, false);
        }
        mAttachments.setText(String.valueOf(transaction.getReferences().size()));
        mButtons.removeAllViews();
        // Visibility follows the flag, so a redraw during a pending press keeps the processing
        // view shown.
        mProcessingView.setVisibility(isButtonClicked ? View.VISIBLE : View.GONE);
        BinderMember assignee = current == null ? null : current.getAssignee();
        // No buttons are built while a press is pending, or when there is no current step, it has
        // no assignee, or the assignee is not the signed-in user.
        if (isButtonClicked || assignee == null || !assignee.isMyself()) {
            return;
        }
        JSONArray actions = current.getActions();
        // optJSONObject yields null for entries that are not objects, and addButton skips those.
        for (int i = 0; i < actions.length(); i++) {
            addButton(current, actions.optJSONObject(i));
        }
    }

    private void addButton(final BinderTransaction.Step step, final JSONObject action) {
        if (action == null) {
            return;
        }
        Button button = new Button(mContext);
        button.setText(action.optString("text"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second tap before the buttons are gone. With no actions handler
                // the buttons do nothing and the flag stays unset.
                if (isButtonClicked || mActions == null) {
                    return;
                }
                isButtonClicked = true;
                mButtons.removeAllViews();
                // Any text left from an earlier press is cleared.
                mProcessingView.setText("");
                mProcessingView.setVisibility(View.VISIBLE);
                BinderTransaction transaction = transaction();
                // The action's "id" and "payload" become empty strings when missing, because
                // optString defaults to "". The transaction id, step id, callback URL and step
                // timeout complete the data.
                mActions.onAction(v, step, new TransactionData(transaction.getId(), step.getId(), action.optString("id"),
                        action.optString("payload"), transaction.getCallbackUrl(), transaction.getStepTimeout()));
            }
        });
        mButtons.addView(button);
    }
}
