/*
 * Turns activity feed entries into localized one-line descriptions and builds the rows that show
 * each assignee step of a transaction. getOperationInfo maps a feed's numeric type to a string
 * resource filled with the actor's full name. For some types it first reads signature, assignee,
 * due-date or attachment data from the feed. getTransFeedContent does the same for a few
 * transaction feed types and falls back to an empty string. addTransStepView inflates one assignee
 * row, styles it from the step and the parent transaction's status, and appends it to a container.
 * All members are static and no state is shared between calls.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so callers never create or keep an instance.
 */
public class BinderFlowUtil {
    /**
     * Returns null for any type not listed in the switch, and also for some type 1200 feeds (see
     * the nested switch), so callers must handle a null result.
     */
    public static String getOperationInfo(BinderFeed feed) {
        BinderMember member;
        String msg = null;
        // The actor name is resolved once before the switch, even for branches whose string takes
        // no actor argument, such as 804, 610/623 and 1200 with status 20.
        String actorName = UserNameUtil.getActorFullNameFromFeed(feed);
        // Stacked case labels share one message, e.g. 608 and 625 both yield Msg_Completed_Todo
        // with the actor name as the only argument.
        switch (feed.getType()) {
            case 801:
                msg = ApplicationDelegate.getString(R.string.Msg_Reschedule_in_Flow, actorName);
                break;
            case 802:
                msg = ApplicationDelegate.getString(R.string.started_the_meet, actorName);
                break;
            case 803:
                msg = ApplicationDelegate.getString(R.string.ended_the_meet, actorName);
                break;
            case 804:
                msg = ApplicationDelegate.getString(R.string.Msg_Recording_Ready_in_Flow);
                break;
            case 805:
                msg = ApplicationDelegate.getString(R.string.canceled_the_meet, actorName);
                break;
            case 806:
                msg = ApplicationDelegate.getString(R.string.Msg_Rename_Meet, actorName);
                break;
            case 608:
            case 625:
                msg = ApplicationDelegate.getString(R.string.Msg_Completed_Todo, actorName);
                break;
            case 609:
            case 626:
                msg = ApplicationDelegate.getString(R.string.Msg_Reopened_Todo, actorName);
                break;
            case 624:
                // Type 624 reads the assignee from the activity flow; a null assignee is reported
                // as the assignee being removed rather than treated as an error.
                member = feed.getActivityFlow().getAssignee();
                if (member == null) {
                    msg = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actorName);
                } else {
                    // When the assignee is the current user the second-person string is used and
                    // no assignee name is passed; otherwise the assignee's full name becomes the
                    // second format argument.
                    if (member.isMyself()) {
                        msg = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actorName);
                    } else {
                        msg = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actorName, UserNameUtil.getActorFullName(member));
                    }
                }
                break;
            case 610:
            case 623:
                msg = ApplicationDelegate.getString(R.string.flow_activity_due_today);
                break;
            case 1200:
                // The nested switch keys on the signature file's status; a status other than 0,
                // 40, 30 or 20 leaves msg null.
                int signStatus = feed.getSignatureFile().getSignStatus();
                switch (signStatus) {
                    case 0:
                        // Status 0 produces text only once this feed's signee has completed; an
                        // uncompleted signee leaves msg null.
                        if (feed.getSignee().isCompleted()) {
                            msg = ApplicationDelegate.getString(R.string.signed_a_file, actorName);
                        }
                        break;
                    case 40:
                        msg = ApplicationDelegate.getString(R.string.decline_to_sign, actorName);
                        break;
                    case 30:
                        // Status 30 picks the actor-named "signed" text for a self-signed feed,
                        // else a generic completion text that takes no arguments.
                        if (feed.isSelfSigned()) {
                            msg = ApplicationDelegate.getString(R.string.signed_a_file, actorName);
                        } else {
                            msg = ApplicationDelegate.getString(R.string.Signature_of_this_document_completed);
                        }
                        break;
                    case 20:
                        msg = ApplicationDelegate.getString(R.string.Created_a_document_to_sign);
                        break;
                }
                break;
            case 1201:
                // Type 1201 passes two format arguments: the actor name, then the signature file
                // name resolved by SignUtils.
                String signFileName = SignUtils.getSignatureFileName(feed);
                msg = ApplicationDelegate.getString(R.string.deleted, actorName, signFileName);
                break;
            case 270:
            case 1202:
                msg = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, actorName);
                break;
            case 104:
            case 262:
            case 638:
                msg = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                msg = ApplicationDelegate.getString(R.string.recorded_a_clip, actorName);
                break;
            case 780:
                msg = ApplicationDelegate.getString(R.string.edited_todo_title, actorName);
                break;
            case 781:
                msg = ApplicationDelegate.getString(R.string.updated_todo_description, actorName);
                break;
            case 230:
                msg = ApplicationDelegate.getString(R.string.added_an_annotation, actorName);
                break;
            case 240: {
                msg = ApplicationDelegate.getString(R.string.updated_the_note, actorName);
                break;
            }
            case 604: {
                // Type 604 takes the assignee from getEffectedUser instead of the activity flow
                // used by 624, and formats the name through getEffectedActorFullNameFromFeed.
                member = feed.getEffectedUser();

                String assignee = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                // commons-lang3 isEmpty is true for null or "", so a member with a missing or
                // empty name is reported as a removed assignee, the same as a null member.
                if (member == null || org.apache.commons.lang3.StringUtils.isEmpty(member.getName())) {
                    msg = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actorName);
                } else {
                    if (member.isMyself()) {
                        msg = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actorName);
                    } else {
                        msg = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actorName, assignee);
                    }
                }
                break;
            }
            case 607:
            case 622: {
                long dueDate = 0L;
                // 607 takes the due date from the todo, 622 from the flow
                if (feed.getType() == 607) {
                    BinderTodo todo = feed.getActivityTodo();
                    if (todo != null) {
                        dueDate = todo.getDueDate();
                    }
                } else {
                    dueDate = feed.getActivityFlow().getDueDate();
                }
                // A due date of 0 selects the removal text; any other value is formatted by
                // AndroidUtils.formatDueDate and passed as the second argument.
                if (dueDate == 0) {
                    msg = ApplicationDelegate.getString(R.string.removed_the_due_date, actorName);
                } else {
                    msg = ApplicationDelegate.getString(R.string.set_a_due_date_x, actorName, AndroidUtils.formatDueDate(dueDate));
                }
                break;
            }
            case 602: {
                msg = ApplicationDelegate.getString(R.string.Feed_Todo_Updated, actorName);
                break;
            }
            case 606: {
                String todoName = BinderReferenceUtil.getFileName(feed.getTodoReference());
                msg = ApplicationDelegate.getString(feed.isTodoAttachmentDeleted() ? R.string.Msg_Delete_Attachment
                        : R.string.Msg_Add_File, actorName, todoName);
                break;
            }
            case 650:
            case 651:
            case 652:
            case 656:
            case 657: {
                msg = ApplicationDelegate.getString(R.string.added_a_checklist, actorName);
                break;
            }
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
                msg = ApplicationDelegate.getString(R.string.updated_a_checklist, actorName);
                break;
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
                msg = ApplicationDelegate.getString(R.string.removed_the_checklist, actorName);
                break;
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647: {
                // Same add/delete choice as 606, but the file name comes from the flow reference
                // and the flag from isFlowAttachmentDeleted.
                String signatureName = FlowReferenceUtil.getFileName(feed.getFlowReference());
                msg = ApplicationDelegate.getString(feed.isFlowAttachmentDeleted() ? R.string.Msg_Delete_Attachment
                        : R.string.Msg_Add_File, actorName, signatureName);
                break;
            }
            case 627: {
                msg = ApplicationDelegate.getString(R.string.Msg_Enable_Todo_Option, actorName);
                break;
            }
            case 628: {
                msg = ApplicationDelegate.getString(R.string.Msg_Disable_Todo_Option, actorName);
                break;
            }
        }
        return msg;
    }


    /**
     * Returns "" rather than null when no branch produces text, so the result can be set on a view
     * directly.
     */
    public static String getTransFeedContent(BinderFeed feed) {
        switch (feed.getType()) {
            case 1225: {
                return BinderFeedUtil.getSubmittedFeedMsg(feed);
            }
            case 1227: {
                return ApplicationDelegate.getString(R.string.Transaction_expired);
            }
            // Type 1222 yields text only when a transaction exists, the feed is not a status-only
            // update with steps, and a display status is present; each other path ends at the
            // final "" return.
            case 1222: {
                BinderTransaction transaction = feed.getTransaction();
                if (transaction != null) {
                    List<?> steps = feed.getSteps();
                    // This break leaves the switch, so a status-only update that carries steps
                    // gets the empty string instead of the "updated" text.
                    if (feed.isOnlyTransactionStatusUpdated() && steps != null) {
                        break;
                    }
                    JSONObject status = feed.getTransactionDisplayStatus();
                    if (status != null) {
                        // optString returns "" when the status JSON lacks a "text" key, so the
                        // string is still formatted with an empty argument.
                        return ApplicationDelegate.getString(R.string.Transaction_Updated, status.optString("text"));
                    }
                }
            }
        }

        return "";
    }

    /**
     * Shows a titled alert with a single Dismiss button; the listener's onCancelled body is empty,
     * so dismissing has no further effect.
     */
    public static void showExpiredDialog(Context context) {
        MXAlertDialog.showAlert(context, context.getString(R.string.The_transaction_has_expired), context.getString(R.string.No_action_can_be_performed), R.string.Dismiss, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * assigneeNumber is shown as the row's order label and compared with assigneeNo to choose
     * Up_Next; currentStepNo is matched against the step's order number to mark the step in
     * progress.
     */
    public static void addTransStepView(Context context, ViewGroup assigneesContainer, BinderTransaction trans, BinderTransaction.Step step, int currentStepNo, int assigneeNumber, int assigneeNo, boolean isUpNext) {
        // Inflated with a null parent and no attach, so the row is added to the container by hand
        // at the end of this method.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_assignee_item_2, null, false);

        MXAvatarImageView icon = itemView.findViewById(R.id.iv_avatar);
        ImageView ivStatus = itemView.findViewById(R.id.iv_status);
        TextView tvStatus = itemView.findViewById(R.id.tv_status);
        TextView tvNo = itemView.findViewById(R.id.tv_order_num);
        TextView tvAsigneeName = itemView.findViewById(R.id.tv_assign_name);
        tvNo.setText(String.valueOf(assigneeNumber));
        // A null step returns before the row is added, so nothing appears in the container even
        // though the order label was already set.
        if (step == null) return;
        BinderMember assignee = step.getAssignee();
        // Without an assignee the avatar and name keep the defaults from the layout.
        if (assignee != null) {
            String avatarUrl = assignee.getPicture();
            icon.setAvatarPicture(avatarUrl, UserNameUtil.getInitials(assignee));
            icon.setEnabled(true);
            tvAsigneeName.setText(UserNameUtil.getActorFullName(assignee));
        }

        // In the up-next mode the step's own status is ignored: logged actions come first, then
        // the transaction status, and any other case shows Waiting_.
        if (isUpNext) {
            ivStatus.setVisibility(View.GONE);
            List<?> actionLogs = step.getActionLogs();
            // Any non-empty action log marks the step Completed and greys out the row.
            if (actionLogs != null && !actionLogs.isEmpty()) {
                tvStatus.setText(context.getString(R.string.Completed));
                // Disabling the avatar and greying the status, name and number text is the shared
                // inactive look used by every finished or blocked state below.
                icon.setEnabled(false);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else if (trans.getStatus() == 50) {
                tvStatus.setText(context.getString(R.string.Transaction_expired_));
                ivStatus.setVisibility(View.GONE);
                icon.setEnabled(false);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else if (trans.getStatus() == 40) {
                tvStatus.setText(context.getString(R.string.Transaction_canceled));
                ivStatus.setVisibility(View.GONE);
                icon.setEnabled(false);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else {
                tvStatus.setText(context.getString(R.string.Waiting_));
            }
        } else {
            // Outside up-next mode the step status decides first; 20 and 30 are the only branches
            // that make the status icon visible, with the done or cancel drawable.
            int status = step.getStatus();
            if (status == 20) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.ic_progress_done);
                tvStatus.setText(context.getString(R.string.Completed));
                icon.setEnabled(false);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else if (status == 30) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.ic_progress_cancel);
                tvStatus.setText(context.getString(R.string.Declined));
                icon.setEnabled(false);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else {
                // For any other step status the transaction status is checked next: 30 shows
                // No_action_required, 50 expired and 40 canceled, each with the inactive look.
                tvStatus.setVisibility(View.VISIBLE);
                if (trans.getStatus() == 30) {
                    tvStatus.setText(context.getString(R.string.No_action_required));
                    ivStatus.setVisibility(View.GONE);
                    icon.setEnabled(false);
                    tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else if (trans.getStatus() == 50) {
                    tvStatus.setText(context.getString(R.string.Transaction_expired_));
                    ivStatus.setVisibility(View.GONE);
                    icon.setEnabled(false);
                    tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else if (trans.getStatus() == 40) {
                    tvStatus.setText(context.getString(R.string.Transaction_canceled));
                    ivStatus.setVisibility(View.GONE);
                    icon.setEnabled(false);
                    tvStatus.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tvAsigneeName.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tvNo.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else {
                    // Only an active transaction reaches this point; the step whose order number
                    // equals currentStepNo is shown as in progress and keeps its normal colors.
                    if (currentStepNo == step.getOrderNumber()) {
                        tvStatus.setText(context.getString(R.string.In_progress_));
                    } else {
                        // Up_Next is shown when assigneeNo is exactly one less than
                        // assigneeNumber, e.g. assigneeNo 2 with assigneeNumber 3; otherwise the
                        // row shows Waiting_.
                        if (assigneeNo == assigneeNumber - 1) {
                            tvStatus.setText(context.getString(R.string.Up_Next));
                        } else {
                            tvStatus.setText(context.getString(R.string.Waiting_));
                        }
                    }
                }
            }
        }

        // With a null container the row is still built and styled, then dropped without being
        // shown.
        if (assigneesContainer != null) {
            assigneesContainer.addView(itemView);
        }
    }

}
