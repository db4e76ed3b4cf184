package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
                                 implements View.OnClickListener, View.OnLongClickListener {
    private final static String TAG = ChatListViewAdapter.class.getSimpleName();

    private static final ForegroundColorSpan greyColorSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60));

    public static Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));

    /**
     * Marker text for an icon placeholder. The quote placeholder in this class is "[QUOTE]", not
     * this value.
     */
    public static final String ICON_TAG = "[ICONTAG]";

    private List<Boolean> checkedFlags;

    private int defaultTextColor = 0;
    private int otherBubbleColor = 0;

    private int myTextColor = 0;
    private int myTitleColor = 0;
    private int myTextColor2 = 0;
    private int myDeletedColor = 0;
    private int highlightColor = 0;
    private int lastReadPosition = 0;
    private int highlightColor2 = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int otherTextColor2 = 0;
    private int otherDeletedColor = 0;

    private int headerPosition = 0;

    private int incomingTextColor = 0;
    private int commentColor = 0;
    private int plainTextColor = 0;

    private int actorNameTextColor = 0;

    private ColorFilter colorFilter;
    private ColorFilter colorFilter2;

    private Bitmap bitmap2;

    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();

    private ChatListViewAdapterNotification notificationListener = null;

    protected BinderChatProvider mDataProvider = null;

    protected ChatControllerImpl mChatController = null;

    private BinderMember member;

    private ChatConfig chatConfig;
    private Context context;
    private Bitmap bitmap;

    private BitmapDrawable contactDrawable;

    private BitmapDrawable iconDrawable7;

    private BitmapDrawable iconDrawable;

    private BitmapDrawable iconDrawable2;

    private BitmapDrawable iconDrawable3;

    private BitmapDrawable iconDrawable4;

    private BitmapDrawable iconDrawable5;

    private BitmapDrawable iconDrawable6;

    private BitmapDrawable avatarDrawable;

    private BitmapDrawable audioDrawable;

    private Bitmap avatarBitmap2;

    private Bitmap avatarBitmap;

    /**
     * Only QUOTE is passed to createFeedIconSpan in the binding shown here.
     */
    enum ChatIconType{
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view, Object data);

        void onProgressbarUpdate(ProgressBar progressBar, TextView textView, boolean visible);
    }

    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context);
        this.context = context;
        this.mDataProvider = dataProvider;
        this.checkedFlags = new ArrayList<>();

        if (dataProvider != null) {
            ActionListenerManager actionListenerManager = ActionListenerManager.getInstance();
            // The controller is looked up by binder id under the "ChatController" key. A missing
            // entry leaves mChatController and chatConfig null.
            mChatController = (ChatControllerImpl) actionListenerManager.getObject(dataProvider.getBinderId(),
                    "ChatController");
            if (mChatController != null) {

                this.chatConfig = mChatController.getChatConfig();
                initColors();
            }
        }
    }

    /**
     * Called only when a ChatController was found for the binder. Otherwise chatConfig stays null,
     * every color stays 0, and the flag override below never runs.
     */
    private void initColors() {
        if (chatConfig != null) {
            this.actorNameTextColor = chatConfig.getChatActorNameTextColor();
            this.plainTextColor = chatConfig.getSystemMessageTextColor();

            // incoming chats bubble
            this.otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            // The incoming text color is also stored in these fields. headerPosition receives a
            // color value here, not a position.
            otherTitleColor = chatConfig.getIncomingChatMessageTextColor();
            otherTextColor2 = chatConfig.getIncomingChatMessageTextColor();
            otherDeletedColor = chatConfig.getIncomingChatMessageTextColor();
            headerPosition = chatConfig.getIncomingChatMessageTextColor();
            chatConfig.getIncomingChatMessageTextColor();
            incomingTextColor = chatConfig.getIncomingChatMessageTextColor();
            // The incoming background color is kept in commentColor, and the outgoing one in
            // highlightColor2 below.
            commentColor = chatConfig.getIncomingChatMessageBackgroundColor();

            // outgoing chats bubble
            myTextColor = chatConfig.getOutgoingChatMessageTextColor();
            myTitleColor = chatConfig.getOutgoingChatMessageTextColor();
            myTextColor2 = chatConfig.getOutgoingChatMessageTextColor();
            myDeletedColor = chatConfig.getOutgoingChatMessageTextColor();
            highlightColor = chatConfig.getOutgoingChatMessageTextColor();
            chatConfig.getOutgoingChatMessageTextColor();
            // lastReadPosition likewise receives the outgoing text color.
            lastReadPosition = chatConfig.getOutgoingChatMessageTextColor();
            highlightColor2 = chatConfig.getOutgoingChatMessageBackgroundColor();

            // A multiply of 0xff000000 zeroes every RGB channel and LightingColorFilter leaves
            // alpha alone, so drawn pixels take the configured color and keep their transparency.
            // A color of 0 counts as unset and leaves the filter null.
            if (myTextColor != 0) {
                this.colorFilter = new LightingColorFilter(0xff000000, myTextColor);
            }
            if (otherTextColor != 0) {
                this.colorFilter2 = new LightingColorFilter(0xff000000, otherTextColor);
            }
        }

        // This runs after the config block, so when the flag is on, the resource color wins over
        // any outgoing colors from the chat config.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            // outgoing chats bubble
            myTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            myTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            myTextColor2 = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            myDeletedColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            highlightColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            lastReadPosition = ApplicationDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
        }
    }

    private void updateTransactionFeed(ViewHolder holder, DecoratedFeed feed){
        // Every bind starts by hiding these views, so nothing from an earlier bind of the same
        // holder stays visible when a branch below shows nothing.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        if (holder.pbSending != null) {
            // The progress bar shows until the feed is a server feed.
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderTransaction transaction = binderFeed.getTransaction();

        if (holder.objectOwner != null) {
            // The owner line shows only when the feed carries a transaction. Without one, every
            // case below binds nothing further.
            holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String creatorName = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, creatorName));
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            // Transaction feeds clear the container background, while bindFeedByType sets the
            // reply background. Each bind sets it so the other kind's background does not carry
            // over.
            holder.picContainer.setBackgroundDrawable(null);
        }

        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        // the "[QUOTE]" placeholder is covered by the quote icon span
        switch (binderFeed.getType()) {
            case 1225:
                if (transaction != null) {
                    bindTransactionTitle(holder, feed, transaction);
                    String statusStr = BinderFeedUtil.getSubmittedFeedMsg(binderFeed);
                    String msg = "[QUOTE]" + statusStr;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                    // The message always starts with "[QUOTE]", so indexOf returns 0 and the span
                    // covers [0, 7): for a status of "Done", msg is "[QUOTE]Done" and only the
                    // first seven characters are drawn as the quote icon. SPAN_EXCLUSIVE_EXCLUSIVE
                    // keeps text inserted at either edge from joining the span.
                    ssb.setSpan(createFeedIconSpan(feed, ChatIconType.QUOTE), msg.indexOf("[QUOTE]"), msg.indexOf("[QUOTE]") + "[QUOTE]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(ssb);
                    }
                }
                break;
            case 1222:
                if (transaction != null) {
                    bindTransactionTitle(holder, feed, transaction);
                    List<BinderTransaction.Step> steps = binderFeed.getSteps();
                    if(binderFeed.isTransactionStatusUpdated() && steps != null) {
                        // One "@name" entry per step, joined with single spaces, so two assignees
                        // A and B give "@A @B". An empty step list yields an empty assignee
                        // string, not a skipped message.
                        String[] actors = new String[steps.size()];
                        int i = 0;
                        for (BinderTransaction.Step step : steps) {
                            String actor = UserNameUtil.getActorFullName(step.getAssignee());
                            actors[i++] = String.format("@%s", actor);
                        }
                        String assignees = StringUtils.join(actors, " ");
                        String statusStr = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, assignees);
                        String msg = "[QUOTE]" + statusStr;
                        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                        ssb.setSpan(createFeedIconSpan(feed, ChatIconType.QUOTE), msg.indexOf("[QUOTE]"), msg.indexOf("[QUOTE]") + "[QUOTE]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(holder.replyComment != null) {
                            holder.replyComment.setVisibility(View.VISIBLE);
                            holder.replyComment.setText(ssb);
                        }
                        // Leaving the switch here keeps the display-status text below from
                        // replacing the action-required text once it has been set.
                        break;
                    }
                   // Reached only when the status was not updated or there are no steps. A null
                   // status leaves replyComment hidden from the reset at the top.
                   JSONObject status = binderFeed.getTransactionDisplayStatus();
                    if(status != null) {
                        String statusStr = ApplicationDelegate.getString(R.string.Transaction_Updated, status.optString("text"));
                        String msg = "[QUOTE]" + statusStr;
                        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                        ssb.setSpan(createFeedIconSpan(feed, ChatIconType.QUOTE), msg.indexOf("[QUOTE]"), msg.indexOf("[QUOTE]") + "[QUOTE]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (holder.replyComment != null) {
                            holder.replyComment.setVisibility(View.VISIBLE);
                            holder.replyComment.setText(ssb);
                            break;
                        }
                    }
                }
                break;
            case 1227:
                if(transaction != null) {
                    bindTransactionTitle(holder, feed, transaction);
                    String statusStr = ApplicationDelegate.getString(R.string.Transaction_expired);
                    String msg = "[QUOTE]" + statusStr;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                    ssb.setSpan(createFeedIconSpan(feed, ChatIconType.QUOTE), msg.indexOf("[QUOTE]"), msg.indexOf("[QUOTE]") + "[QUOTE]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(ssb);
                    }
                }
            // Case 1227 runs into default, whose return only ends the method, because nothing
            // follows the switch.
            default:
                return;
        }
    }

    /**
     * An empty or null title sets "" so the title from an earlier bind is cleared rather than left
     * in place.
     */
    private void bindTransactionTitle(ViewHolder holder, DecoratedFeed feed, BinderTransaction transaction) {
        if(holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = transaction.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    /**
     * Resets the shared views first, then binds by feed type. Types not listed here end up with
     * only the reset applied.
     */
    private void bindFeedByType(ViewHolder holder, DecoratedFeed feed, Context context) {
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        if (holder.pic != null) {
            holder.pic.setVisibility(View.GONE);
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
            holder.picContainer.setBackgroundDrawable(ApplicationDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        switch (binderFeed.getType()) {
            // For type 102 the binding depends on the flow's base object type. A feed without a
            // flow returns with all views still hidden.
            case 102:
                BinderFlow flow = binderFeed.getFlow();
                if(flow == null){
                    return;
                }
                // dispatch by the type of the flow's base object
                switch (flow.getBaseObjectType()) {
                    case 10:
                        bindCommentFeed(holder, feed, context);
                        break;
                    case 70:
                        bindFileFlowItem(holder, feed, context);
                        break;
                    case 60:
                        bindBinderFlowItem(holder, feed, context);
                        break;
                    case 50:
                        bindSignatureFlowItem(holder, feed, context);
                        break;
                    case 80:
                        bindTransactionFlowItem(holder, feed, context);
                        break;
                }
                break;
            case 260:
                // Type 260 binds only for position-comment replies. Other 260 feeds keep just the
                // reset.
                if (binderFeed.isPositionCommentReplyFeed()) {
                    bindPositionCommentFlow(holder, feed, context);
                }
                break;
            case 630:
                bindCommentFeed(holder, feed, context);
                break;
            case 632:
                bindFileFlowWithDetails(holder, feed, context);
                break;
            case 635:
                bindBinderFlowItem(holder, feed, context);
                break;
            case 636:
                bindSignatureFlowItem(holder, feed, context);
                break;
            case 637:
                bindFlowNameAndComment(holder, feed, context);
                break;
            case 640:
            case 720:
                bindFlowFeed(holder, feed, context);
                break;
            case 641:
            case 642:
            case 721:
            case 722:
                setFlowAttachment(holder, feed, context);
                break;
            case 645:
                bindBinderFlowWithAttachment(holder, feed, context);
                break;
            case 646:
            case 726:
                bindSignatureFlowWithAttachment(holder, feed, context);
                break;
            case 647:
                bindFlowNameAndFeed(holder, feed, context);
                break;
            case 724:
                bindTodoFlowWithAttachment(holder, feed, context);
                break;
        }
    }

    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowText(holder, feed, context);
        bindFlowComment(holder, feed);
    }

    private void bindFlowFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowText(holder, feed, context);
        bindFileFlowWithAttachment(holder, feed, context);
    }

    private void bindFlowNameAndComment(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowName(holder, feed, context);
        bindFlowComment(holder, feed);
    }

    private void bindFlowNameAndFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowName(holder, feed, context);
        bindFileFlowWithAttachment(holder, feed, context);
    }

    private void bindFlowName(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderFlow binderFlow = binderFeed.getFlow();
        if (binderFlow == null) {
            return;
        }
        String title = binderFlow.getName();
        // An empty flow name leaves the reply title as the reset left it.
        if(TextUtils.isEmpty(title)) {return;}

        bindReplyTitle(feed, holder, title, binderFlow.isCompleted(), context);
    }


    private void bindFlowText(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderFlow binderFlow = binderFeed.getFlow();
        if (binderFlow == null) {
            return;
        }
        String text = "";
        EntityBase baseObject = binderFlow.getBaseObject();
        // Only comment base objects set reply text. A comment with media shows the localized audio
        // label in square brackets instead of its text.
        if (baseObject instanceof BinderComment) {
            BinderComment comment = (BinderComment) baseObject;
            if (comment.hasMedia()) {
                text = "[" + ApplicationDelegate.getString(R.string.audio) + "]";
            } else {
                text = comment.getText();
            }
            setReplyText(holder, text, false);
        }
    }

    private void bindBinderComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderComment binderComment = binderFeed.getBinderComment();
        bindComment(holder, feed, binderComment);
    }

    private void bindFlowComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderComment binderComment = binderFeed.getFlowComment();
        bindComment(holder, feed, binderComment);
    }

    /**
     * A null comment leaves the views as reset. A comment with media shows the audio container,
     * and any other comment shows its text behind the quote icon.
     */
    private void bindComment(ViewHolder holder, DecoratedFeed feed, BinderComment binderComment) {
        if (binderComment != null) {
            if (binderComment.hasMedia()) {
                if (holder.audioContainer != null) {
                    holder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (holder.voiceCommentHolder != null) {
                    // Both calls are made only when the holder has a voice comment holder. The
                    // audio container alone is shown without them.
                    holder.voiceCommentHolder.setNeedFixed(true);
                    holder.voiceCommentHolder.updateAudioState(feed);
                }
            } else {
                String content = BinderCommentUtil.getComment(binderComment);
                content = "[QUOTE]" + content;
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.setSpan(createFeedIconSpan(feed, ChatIconType.QUOTE), content.indexOf("[QUOTE]"), content.indexOf("[QUOTE]") + "[QUOTE]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);

                    if (binderComment.isModified()) {
                        // Edited comments get the edit tag added to the icon-prefixed text.
                        // Unedited ones show the span builder as is.
                        holder.replyComment.setText(EditTagUtil.getEditTagString(ssb));
                    } else {
                        holder.replyComment.setText(ssb);
                    }
                    // Linkify.addLinks drops any URLSpans already on the text before adding its
                    // own, so the app web links have to be added after this call or they would be
                    // lost.
                    Linkify.addLinks(holder.replyComment, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

                    EditTagUtil.addMXWebLinks(holder.replyComment, ssb);
                }
            }
        }
    }

}
