package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    enum ChatIconType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    private Context context;
    protected BinderChatProvider mDataProvider;
    private ColorFilter colorFilter;

    /**
     * All color fields use 0 to mean not set, and the bind methods swap in a resource or branding
     * color when they read 0. Because of this, a fully transparent black can never be used as a
     * configured color.
     */
    private int defaultTextColor = 0;
    // COLORS START
    private int otherBubbleColor = 0;
    private int myTextColor = 0;
    private int myTitleColor = 0;
    private int myTextColor2 = 0;
    private int myDeletedColor = 0;
    private int highlightColor = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int otherTextColor2 = 0;
    private int otherDeletedColor = 0;
    private int headerPosition = 0;
    // COLORS END
    private Bitmap avatarBitmap2;
    private Bitmap cachedBitmap;


    private void bindBinderHeader(ViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }
        BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
        // A feed without a binder object hides the whole header row instead of showing empty
        // fields.
        if (binderObject == null) {
            if (holder.itemView != null)
                holder.itemView.setVisibility(View.GONE);
        } else {
            if (holder.itemView != null)
                holder.itemView.setVisibility(View.VISIBLE);
            if (holder.tvBinderTopic != null)
                holder.tvBinderTopic.setText(BinderUtil.getDisplayTitle(feed.getOriginalFeed()));
            String description = feed.getOriginalFeed().getBinderObject().getDescription();
            if (holder.tvDescription != null) {
                // An empty binder description falls back to the provider's description for this
                // feed.
                if (TextUtils.isEmpty(description))
                    description = getFeedDescription(feed);
                holder.tvDescription.setText(description);
            }
            if (holder.tvMembersCount != null) {
                holder.tvMembersCount.setText(context.getResources().getQuantityString(R.plurals.members,
                        binderObject.getMemberCount(), binderObject.getMemberCount()));
                // Member count and invite are both hidden for public conversations.
                holder.tvMembersCount.setVisibility(
                        (mDataProvider.isPublicConversation()) ? View.GONE : View.VISIBLE);
            }
            if (holder.tvAddMembers != null) {
                holder.tvAddMembers.setText("+ " + context.getString(R.string.Invite).toUpperCase());
            }
            if (holder.tvAddMembers != null) {
                if (mDataProvider.isPublicConversation()) {
                    holder.tvAddMembers.setVisibility(View.GONE);
                } else {
                    // When the flag is on, invite follows write permission. Otherwise only
                    // conversations show it.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                        holder.tvAddMembers.setVisibility(binderObject.canWrite() ? View.VISIBLE : View.GONE);
                    } else {
                        // only show a '+' ADD for a conversation
                        holder.tvAddMembers.setVisibility((binderObject != null && (binderObject.isConversation())) ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null feed.
     */
    private String getFeedDescription(DecoratedFeed feed) {
        if (feed == null) {
            return null;
        }
        String feedDesc;
        feedDesc = mDataProvider.getBinderDescription(feed.getOriginalFeed());
        return feedDesc;
    }

    private void bindTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderTodo todo = feed.getOriginalFeed().getTodo();
        if (todo != null)
            bindTodoTitle(holder, feed, todo.getName(), todo.isCompleted());
    }

    private void bindFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow != null)
            bindTodoTitle(holder, feed, flow.getName(), flow.isCompleted());
    }

    private void bindTodoTitle(ViewHolder holder, DecoratedFeed feed, String todoTitle, boolean isComplete) {
        if (feed == null || holder == null)
            return;
        // Row views are reused, so the strikethrough paint flag from an earlier bind is cleared
        // before this feed decides whether it needs it.
        if (holder.todoTitle != null)
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        int tColor = 0;
        int checkboxColor = 0;
        int messageColor = 0;
        int defaultActionsColor = 0;
        // Colors depend on whether the feed comes from the current user. Any value left at 0 is
        // replaced further down.
        if (feed.isMyself()) {
            tColor = myTextColor;
            checkboxColor = myTextColor2;
            messageColor = myTitleColor;
            defaultActionsColor = highlightColor;
        } else {
            tColor = otherTextColor;
            checkboxColor = otherTextColor2;
            messageColor = otherTitleColor;
            defaultActionsColor = headerPosition;
        }
        boolean showStatusIcons = false;
        int feedType = feed.getOriginalFeedType();
        String message = null;
        String todoIcon = "[TODOICON]";
        String title = todoTitle.replaceAll("\n", "");
        String feedTodo = " " + todoIcon + " " + title;
        boolean strikeThrough = false;
        // Each listed feed type turns the row into a one-line activity message around the icon and
        // title. Types 608 and 625 also strike the title. Any other type falls through to a plain
        // title with a checkbox.
        if (feedType == 608 || feedType == 625) {
            message = context.getString(R.string.Completed_x, new Object[]{feedTodo});
            strikeThrough = true;
        } else if (feedType == 609 || feedType == 626) {
            message = context.getString(R.string.Reopened_x, new Object[]{feedTodo});
        } else if (feedType == 624) {
            BinderMember assignee = feed.getOriginalFeed().getActivityFlow().getAssignee();
            if (assignee == null) {
                message = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, feedTodo);
            } else if (assignee.isMyself()) {
                message = ApplicationDelegate.getString(R.string.Assigned_to_you, feedTodo);
            } else {
                message = ApplicationDelegate.getString(R.string.Assigned_to_x_x
                        , UserNameUtil.getActorFullName(assignee)
                        , feedTodo);
            }
        } else if (feedType == 604) {
            BinderMember assignee = feed.getOriginalFeed().getEffectedUser();
            if (assignee != null && !TextUtils.isEmpty(assignee.getName())) {
                if (assignee.isMyself()) {
                    message = ApplicationDelegate.getString(R.string.Assigned_to_you, feedTodo);
                } else {
                    message = ApplicationDelegate.getString(R.string.Assigned_to_x_x
                            , UserNameUtil.getActorFullName(assignee)
                            , feedTodo);
                }
            } else {
                message = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, feedTodo);
            }
        } else if (feedType == 650
                || feedType == 651
                || feedType == 652
                || feedType == 657
                || feedType == 656) {
            message = ApplicationDelegate.getString(R.string.Added_a_checklist, feedTodo);
        } else if (feedType == 780) {
            message = ApplicationDelegate.getString(R.string.Updated_title_x, feedTodo);
        } else if (feedType == 781) {
            message = ApplicationDelegate.getString(R.string.Updated_description_x, feedTodo);
        } else if (feedType == 602) {
            message = ApplicationDelegate.getString(R.string.Updated_x, feedTodo);
        } else {
            if (holder.todoCheckbox != null)
                holder.todoCheckbox.setVisibility(View.VISIBLE);
            if (holder.todoTitle != null && holder.todoCheckbox != null) {
                holder.todoTitle.setText(todoTitle);
                holder.todoTitle.getPaint().setFlags(isComplete ?
                        holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG :
                        holder.todoTitle.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                if (isComplete) {
                    ((AppCompatImageView) holder.todoCheckbox).setImageResource(R.drawable.ic_chat_todo);
                    if (checkboxColor != 0)
                        holder.todoCheckbox.setDisableDefaultColor(checkboxColor);
                    ((AppCompatImageView) holder.todoCheckbox).setActivated(false);
                    ((AppCompatImageView) holder.todoCheckbox).setEnabled(false);
                } else {
                    ((AppCompatImageView) holder.todoCheckbox).setImageResource(R.drawable.ic_chat_todo_empty);
                    if (defaultActionsColor != 0)
                        holder.todoCheckbox.setActivateDefaultColor(defaultActionsColor);
                    ((AppCompatImageView) holder.todoCheckbox).setActivated(true);
                    ((AppCompatImageView) holder.todoCheckbox).setEnabled(true);
                }
            }
            // Type 627 takes the plain checkbox layout but gets no status icons.
            if (feedType != 627)
                showStatusIcons = true;
        }
        // A non-null message means an activity row, so the checkbox is hidden and the whole text
        // is built from spans.
        if (!TextUtils.isEmpty(message)) {
            if (holder.todoCheckbox != null)
                holder.todoCheckbox.setVisibility(View.GONE);
            // The span ranges below are taken from this padded string, so they are computed after
            // the space is appended.
            message = message + " ";
            SpannableStringBuilder todoMsg = new SpannableStringBuilder(message);
            // The placeholder text stays in the message, and the icon span covers exactly its
            // characters so the icon is drawn in its place. The localized message must therefore
            // still contain the placeholder.
            todoMsg.setSpan(createFeedIconSpan(feed, ChatIconType.TODO), message.indexOf(todoIcon), message.indexOf(todoIcon) + todoIcon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (checkboxColor == 0)
                checkboxColor = ApplicationDelegate.getColor(R.color.mxGrey60);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(checkboxColor);
            // Only the title part of the message gets the checkbox color. Strikethrough and
            // italics are layered on top of it.
            todoMsg.setSpan(colorSpan, message.indexOf(title), message.indexOf(title) + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (strikeThrough)
                todoMsg.setSpan(new StrikethroughSpan(), message.indexOf(title), message.indexOf(title) + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            todoMsg.setSpan(new StyleSpan(Typeface.ITALIC), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(todoMsg);
            if (messageColor == 0)
                messageColor = context.getResources().getColor(R.color.mxGrey40);
            holder.todoTitle.setTextColor(messageColor);
            holder.todoTitle.setMaxLines(2);
        } else {
            if (tColor == 0)
                tColor = context.getResources().getColor(R.color.chat_text_color);
            holder.todoTitle.setTextColor(tColor);
            holder.todoTitle.setMaxLines(5);
        }
        applyNoColors(feed, holder);
        if (showStatusIcons) {
            bindStatusIcons(holder, feed);
        } else
            bindStatusIcons(holder, null);
    }

    private void bindTodoFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        // The progress indicator stays visible until the feed is known to the server.
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed())
                holder.pbSending.setVisibility(View.GONE);
            else
                holder.pbSending.setVisibility(View.VISIBLE);
        }
        if (holder.audioContainer != null)
            holder.audioContainer.setVisibility(View.GONE);
        if (holder.attachmentContainer != null)
            holder.attachmentContainer.setVisibility(View.GONE);
        if (holder.replyComment != null)
            holder.replyComment.setVisibility(View.GONE);
        if (holder.picContainer != null)
            holder.picContainer.setVisibility(View.GONE);
        if (holder.attachmentDeleteTv != null)
            holder.attachmentDeleteTv.setVisibility(View.GONE);

        BinderTodo todo = feed.getOriginalFeed().getTodo();
        BinderComment comment = feed.getOriginalFeed().getTodoComment();
        bindReplyTitle(feed, holder, todo.getName(), todo.isCompleted(), context);
        // Every content container is hidden above first, so at most one of the comment or
        // attachment views is shown again here.
        if (feed.getOriginalFeed().getType() == 605) {
            bindComment2(holder, feed, comment);
        } else if (feed.getOriginalFeed().getType() == 606) {
            bindAttachment(holder, feed);
        }
    }

    private void bindReplyTitle(DecoratedFeed feed, ViewHolder holder, String title, boolean isComplete, Context context) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                // The title has its newlines removed so the reply header stays on one line next to
                // the icon.
                String todoMsg = "[TODOICON]" + " " + title.replaceAll("\n", "");
                SpannableStringBuilder todoMessage = new SpannableStringBuilder(todoMsg);
                todoMessage.setSpan(createFeedIconSpan(feed, ChatIconType.TODO), todoMsg.indexOf("[TODOICON]"), todoMsg.indexOf("[TODOICON]") + "[TODOICON]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isComplete)
                    todoMessage.setSpan(new StrikethroughSpan(), todoMsg.length() - title.replaceAll("\n", "").length(), todoMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyTitle.setText(todoMessage);
            } else
                holder.replyTitle.setText("");
        }
    }

    /**
     * bind comment to the holder view
     */
    private void bindComment2(ViewHolder holder, DecoratedFeed feed, BinderComment comment) {
        bindComment(holder, feed, comment);
    }

    private void bindAttachment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderReference reference = feed.getOriginalFeed().getTodoReference();
        if (reference == null) {
            return;
        }
        // Deleted references use the deleted color for the side. Otherwise they use highlightColor
        // for the current user and headerPosition for others.
        boolean deleted = reference.isDeleted();
        int refDeleted = 0;
        if (feed.isMyself()) {
            if (deleted) {
                refDeleted = myDeletedColor;
            } else {
                refDeleted = highlightColor;
            }
        } else {
            if (deleted) {
                refDeleted = otherDeletedColor;
            } else {
                refDeleted = headerPosition;
            }
        }

        List<? extends EntityBase> files = reference.getFiles();
        if (files != null && !files.isEmpty()) {
            // Only the first file's name is shown, and the container becomes visible only when
            // that entry is non-null.
            EntityBase vo = files.get(0);
            if (vo != null) {
                String fileName = BinderPageUtil.getPageName(vo);
                holder.attachmentContainer.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(fileName);
            }
        }

        // The attachment views are used without null checks, so the row layout must provide them.
        if (deleted) {
            holder.attachmentDeleteTv.setVisibility(View.VISIBLE);

            // The deleted state falls back to mxGrey20, and the live state falls back to the
            // organization branding color.
            if (refDeleted == 0)
                refDeleted = ApplicationDelegate.getColor(R.color.mxGrey20);
            holder.attachmentName.setTextColor(refDeleted);
        } else {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
            if (refDeleted == 0)
                refDeleted = OrgBranding.getInstance().getBrandingColor();
            holder.attachmentName.setTextColor(refDeleted);
        }
    }

    private void bindEmail(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null)
            return;
        if (holder.text != null)// bind email subject
            holder.text.setText(feed.getOriginalFeed().getEmailSubject());
        bindFeedPreview(holder, feed);
        bindAvatar(holder, feed);
        //bind email attachments
        List<?> attachments = feed.getOriginalFeed().getEmailAttachments();
        // The else branch clears the attachment views so a reused row does not keep the previous
        // email's attachments.
        if (attachments != null && !attachments.isEmpty()) {
            showEmailAttachments(feed, holder);
        } else {
            clearAttachments(holder);
        }
        bindStatusIcons(holder, feed);
        // Attachment colors are applied after the attachments and status icons are bound.
        applyAttachmentColors(feed, holder);
    }

}
