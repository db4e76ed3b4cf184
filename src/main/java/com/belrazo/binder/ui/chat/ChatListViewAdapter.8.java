package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.cards.CardsFactory;
import com.belrazo.sdk.R;
import java.util.List;

/**
 * This code will show the chat feed.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private int otherTitleColor = 0;
    private int otherTextColor2 = 0;
    private BitmapDrawable bitmapDrawable;

    /**
     * Fills the transaction part of a feed item: title, subtitle, progress, expiry date and content.
     */
    private void bindTransaction(ViewHolder holder, DecoratedFeed feed, Context context) {
        // Visibility of the review button, status view and expiry text is reset first so a reused
        // holder never keeps them from an earlier feed. Only the branches below turn them back on.
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        if (holder.reviewButton != null) {
            holder.reviewButton.setVisibility(View.GONE);
        }
        if (holder.transactionStatusView != null) {
            holder.transactionStatusView.setVisibility(View.GONE);
        }
        if (holder.tranExpiryDateTv != null) {
            holder.tranExpiryDateTv.setVisibility(View.GONE);
        }
        if (transaction != null) {
            if (holder.title != null) {
                holder.title.setText(transaction.getTitle());
            }

            int status = transaction.getStatus();
            String card = transaction.getCard();
            // An empty or null card string selects the step progress that is judged by action
            // logs. Any card content selects the progress that is judged by step status.
            if (TextUtils.isEmpty(card)) {
                updateTransactionProgress(holder, feed);
            } else {
                updateCardTransactionProgress(holder, feed);
            }

            String subtitle = transaction.getSubtitle();
            if (TextUtils.isEmpty(subtitle)) {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.GONE);
                }
            } else {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.VISIBLE);
                    holder.subtext.setText(subtitle);
                }
            }

            long expiryDate = transaction.getExpiryDate();

            if (holder.tranExpiryDateTv != null) {
                // The expiry text shows only when a positive date is set and the status is below
                // 30, the range that the progress methods treat as still open.
                holder.tranExpiryDateTv.setVisibility(expiryDate > 0 && status < 30 ? View.VISIBLE : View.GONE);
            }

            // The style and text are filled whenever the date is positive, even when the view
            // stays hidden.
            if (expiryDate > 0 && holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bg_expiring_text));
                holder.tranExpiryDateTv.setTextColor(this.context.getResources().getColor(R.color.mxGrey60));
                holder.tranExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_date) + " " + DateFormatUtil.formatDateTime(expiryDate, false));
            }

            // Card content replaces the rich text. All child views are removed first so the layout
            // holds exactly one card view.
            if (!TextUtils.isEmpty(card)) {
                holder.flexibleRichTextView.setVisibility(View.GONE);
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getBrandingColor());
                View view = CardsFactory.createFeedView(context, card, true, null);
                holder.tranCardsLayout.removeAllViews();
                holder.tranCardsLayout.addView(view);
                holder.tranCardsLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.flexibleRichTextView != null) {
                    holder.flexibleRichTextView.setVisibility(View.VISIBLE);
                    holder.flexibleRichTextView.setText(transaction.getContent());
                }
                holder.tranCardsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the progress of a card based transaction, judged by the status of its steps.
     */
    private void updateCardTransactionProgress(ViewHolder holder, DecoratedFeed feed) {
        // This method assumes the transaction is non-null and its display status is non-null. The
        // caller only calls it inside its non-null check.
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        String infoStr1 = null;
        String infoStr2 = null;
        int status = transaction.getStatus();

        // Status 30 or above shows a fixed icon and text instead of the step ring. 30 gives the
        // completed text, 40 the canceled style and 50 the expired style. Any other value keeps
        // the canceled icon and leaves both info strings null.
        if (status >= 30) {
            // The status label shows only for a non-empty display status.
            if (transaction.getDisplayStatus().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(transaction.getDisplayStatus());
            }
            holder.transactionProgressView.setVisibility(View.GONE);
            holder.tranProgressIv.setVisibility(View.VISIBLE);
            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            }

            int imgId = R.drawable.ic_trans_canceled;

            if (status == 30) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_completed);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_required);
                imgId = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_canceled);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setCanceledStyle();
            } else if (status == 50) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_canceled);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setExpiredStyle();
            }

            holder.tranProgressIv.setImageResource(imgId);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.tranProgressIv.setVisibility(View.GONE);
            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey90));
            }

            // The steps are sorted in place, so this loop and the second one both see the list in
            // the same order.
            List<BinderTransaction.Step> steps = transaction.getSteps();
            TransactionUtil.sort(steps);
            // Integer.MIN_VALUE means "not found", so every real order number is expected to be
            // greater than it.
            int minPendingOrder = Integer.MIN_VALUE;
            int myPendingOrder = Integer.MIN_VALUE;
            int myOrderIndex = 0;
            int order = 0;
            boolean isLastStepCompleted = false;
            for (BinderTransaction.Step step : steps) {
                order++;
                int stepStatus = step.getStatus();
                switch (stepStatus) {
                    case 0:
                    case 10: {
                        // After the first pending step (status 0 or 10) is found, later pending
                        // steps only reassign the same value. minPendingOrder therefore holds the
                        // order number of the first pending step.
                        if (minPendingOrder == Integer.MIN_VALUE) {
                            minPendingOrder = step.getOrderNumber();
                        } else if (minPendingOrder == step.getOrderNumber()) {
                            minPendingOrder = step.getOrderNumber();
                        }
                        break;
                    }
                    case 30: {
                        if (!isLastStepCompleted) {
                            isLastStepCompleted = true;
                        }
                        break;
                    }
                    default:
                        break;
                }

                BinderMember assignee = step.getAssignee();
                if (assignee != null) {
                    if (assignee.isMyself()) {
                        // myOrderIndex is the 1-based position in the list, so
                        // steps.get(myOrderIndex - 1) is the chosen step. A later step of mine
                        // takes over once the chosen one has moved past status 10. For example,
                        // with mine at positions 2 (status 20) and 4 (status 0), position 4 is
                        // kept.
                        if (myPendingOrder == Integer.MIN_VALUE) {
                            myPendingOrder = step.getOrderNumber();
                            myOrderIndex = order;
                        } else if (steps.get(myOrderIndex - 1).getStatus() > 10) {
                            myPendingOrder = step.getOrderNumber();
                            myOrderIndex = order;
                        }
                    }
                }
            }

            TransactionProgressView.Status stepStatus;
            if (minPendingOrder == Integer.MIN_VALUE) {
                stepStatus = TransactionProgressView.Status.DONE;
            } else if (myPendingOrder == Integer.MIN_VALUE) {
                stepStatus = TransactionProgressView.Status.DISABLE;
            } else {
                stepStatus = TransactionProgressView.Status.PROGRESS;
            }

            int beforeMeCounter = 0;
            int myOrder = 0;
            int doneCounter = 0;
            // Pending steps with a lower order number than mine count as "before you". Every step
            // whose status is not 0 or 10 counts as done. For example, 5 steps with 2 done show "3
            // remaining".
            for (BinderTransaction.Step step : steps) {
                int stepStatusTmp = step.getStatus();
                switch (stepStatusTmp) {
                    case 0:
                    case 10: {
                        if (myPendingOrder != Integer.MIN_VALUE) {
                            if (myPendingOrder > step.getOrderNumber()) {
                                beforeMeCounter++;
                            } else {
                                myOrder = step.getOrderNumber();
                            }
                        }
                        break;
                    }
                    default: {
                        doneCounter++;
                    }
                }
            }

            if (minPendingOrder == Integer.MIN_VALUE) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_completed);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_required);
            } else if (myPendingOrder == Integer.MIN_VALUE) {
                infoStr1 = ApplicationDelegate.getString(R.string.In_progress_);
                infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
            } else if (myPendingOrder == minPendingOrder) {
                if (steps.get(myOrderIndex - 1).getStatus() == 20) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Youre_done);
                    infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
                } else if (steps.get(myOrderIndex - 1).getStatus() == 20) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Canceled);
                    infoStr2 = ApplicationDelegate.getString(R.string.Process_canceled);
                } else {
                    infoStr1 = ApplicationDelegate.getString(R.string.Its_your_turn);
                    infoStr2 = ApplicationDelegate.getString(R.string.Waiting_on_your_input);

                    if (holder.reviewButton != null) {
                        // The review button appears only when the whole transaction has status
                        // exactly 10. The feed is kept as the tag so a click handler can find it.
                        holder.reviewButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                        holder.reviewButton.setTag(feed);
                    }
                }
            } else if (myPendingOrder > minPendingOrder) {
                infoStr1 = ApplicationDelegate.getString(R.string.Awaiting_Input);
                infoStr2 = ApplicationDelegate.getString(R.string.before_you, beforeMeCounter);
            } else if (myPendingOrder < minPendingOrder) {
                infoStr1 = ApplicationDelegate.getString(R.string.Youre_done);
                infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            // With nothing pending, the ring is drawn full even if some steps have statuses that
            // did not count as done.
            holder.transactionProgressView.setProgressNum(minPendingOrder == Integer.MIN_VALUE ? steps.size() : doneCounter);
            holder.transactionProgressView.setStartAngle(-90.0F);
            holder.transactionProgressView.setStatus(stepStatus);
        }

        // An empty string leaves the view's current text, and for the second line its visibility,
        // as they were.
        if (!TextUtils.isEmpty(infoStr1) && holder.transactionStepInfo1 != null) {
            holder.transactionStepInfo1.setText(infoStr1);
        }

        if (!TextUtils.isEmpty(infoStr2) && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(infoStr2);
        }
    }

    /**
     * Shows the progress of a transaction without a card; a step counts as done once it has an action log.
     */
    private void updateTransactionProgress(ViewHolder holder, DecoratedFeed feed) {
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        String infoStr1 = null;
        String infoStr2 = null;
        int status = transaction.getStatus();

        if (status >= 30) {
            if (transaction.getDisplayStatus().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(transaction.getDisplayStatus());
            }
            holder.transactionProgressView.setVisibility(View.GONE);
            holder.tranProgressIv.setVisibility(View.VISIBLE);
            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            }

            int imgId = R.drawable.ic_trans_canceled;

            if (status == 30) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_completed);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_required);
                imgId = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_canceled);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setCanceledStyle();
            } else if (status == 50) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_canceled);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setExpiredStyle();
            }

            holder.tranProgressIv.setImageResource(imgId);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.tranProgressIv.setVisibility(View.GONE);
            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey90));
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            TransactionUtil.sort(steps);
            int minPendingOrder = Integer.MIN_VALUE;
            int myPendingOrder = Integer.MIN_VALUE;
            int myOrderIndex = 0;
            int order = 0;
            int doneCounter = 0;
            for (BinderTransaction.Step step : steps) {
                order++;
                List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastLog = null;
                if (actionLogs != null && actionLogs.size() > 0) {
                    lastLog = actionLogs.get(actionLogs.size() - 1);
                }
                // The first step without a log sets minPendingOrder. Later steps only match it
                // again when they share its order number.
                if (lastLog != null) {
                    doneCounter++;
                } else if (minPendingOrder == Integer.MIN_VALUE || minPendingOrder == step.getOrderNumber()) {
                    minPendingOrder = step.getOrderNumber();
                }

                BinderMember assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself() && myPendingOrder == Integer.MIN_VALUE) {
                    myPendingOrder = step.getOrderNumber();
                    myOrderIndex = order;
                }
            }

            TransactionProgressView.Status stepStatus;
            if (minPendingOrder == Integer.MIN_VALUE) {
                stepStatus = TransactionProgressView.Status.DONE;
            } else if (myPendingOrder == Integer.MIN_VALUE) {
                stepStatus = TransactionProgressView.Status.DISABLE;
            } else {
                stepStatus = TransactionProgressView.Status.PROGRESS;
            }

            int beforeMeCounter = 0;
            int myOrder = 0;
            for (BinderTransaction.Step step : steps) {
                List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastLog = null;
                if (actionLogs != null && actionLogs.size() > 0) {
                    lastLog = actionLogs.get(actionLogs.size() - 1);
                }
                if (lastLog != null || myPendingOrder == Integer.MIN_VALUE) {
                    continue;
                }
                if (myPendingOrder > step.getOrderNumber()) {
                    beforeMeCounter++;
                } else {
                    myOrder = step.getOrderNumber();
                }
            }

            if (minPendingOrder == Integer.MIN_VALUE) {
                infoStr1 = ApplicationDelegate.getString(R.string.Process_completed);
                infoStr2 = ApplicationDelegate.getString(R.string.No_action_required);
            } else if (myPendingOrder == Integer.MIN_VALUE) {
                infoStr1 = ApplicationDelegate.getString(R.string.In_progress_);
                infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
            } else if (myPendingOrder == minPendingOrder) {
                // This check reads the step status, while pending and done were judged by action
                // logs above.
                if (steps.get(myOrderIndex - 1).getStatus() == 20) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Youre_done);
                    infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
                } else if (steps.get(myOrderIndex - 1).getStatus() == 20) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Canceled);
                    infoStr2 = ApplicationDelegate.getString(R.string.Process_canceled);
                } else {
                    infoStr1 = ApplicationDelegate.getString(R.string.Its_your_turn);
                    infoStr2 = ApplicationDelegate.getString(R.string.Waiting_on_your_input);

                    if (holder.reviewButton != null) {
                        holder.reviewButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                        holder.reviewButton.setTag(feed);
                    }
                }
            } else if (myPendingOrder > minPendingOrder) {
                infoStr1 = ApplicationDelegate.getString(R.string.Awaiting_Input);
                infoStr2 = ApplicationDelegate.getString(R.string.before_you, beforeMeCounter);
            } else if (myPendingOrder < minPendingOrder) {
                infoStr1 = ApplicationDelegate.getString(R.string.Youre_done);
                infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            // When every step has a log, doneCounter equals steps.size(), so the full ring matches
            // the count.
            holder.transactionProgressView.setProgressNum(minPendingOrder == Integer.MIN_VALUE ? steps.size() : doneCounter);
            holder.transactionProgressView.setStartAngle(-90.0F);
            holder.transactionProgressView.setStatus(stepStatus);
        }

        if (!TextUtils.isEmpty(infoStr1) && holder.transactionStepInfo1 != null) {
            holder.transactionStepInfo1.setText(infoStr1);
        }

        if (!TextUtils.isEmpty(infoStr2) && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(infoStr2);
        }
    }

}
