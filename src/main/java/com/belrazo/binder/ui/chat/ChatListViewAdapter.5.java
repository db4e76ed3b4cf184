package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import org.jsoup.helper.StringUtil;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    enum ChatIconType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    protected BinderChatProvider mDataProvider;
    private Context context;
    private List<Boolean> checkedFlags;

    private ChatListViewAdapterNotification notificationListener;


    private int defaultTextColor = 0;
    private int otherBubbleColor = 0;

    private ChatConfig chatConfig;

    private int highlightColor = 0;

    private int plainTextColor = 0;
    private int actorNameTextColor = 0;

    private Bitmap avatarBitmap;

    /**
     * The feed is stored as the title's tag so that click handlers can get it back from the view.
     * An empty file name clears the title.
     */
    private void bindFileTitle(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFileOwner(holder, feed, true);
        String title;
        if (holder.title != null) {
            holder.title.setTag(feed);
            if (!TextUtils.isEmpty(title = BinderFeedUtil.getFileName(feed.getOriginalFeed()))) {
                holder.title.setText(title);
            } else {
                holder.title.setText("");
            }
        }
    }

    /**
     * Uploading state, server page creation and the AudioFeedState tag each control a different
     * part of the play controls.
     */
    private void bindAudioFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        bindFeedPreview(holder, feed);
        bindTitle(holder, feed, context);

        if (holder.playButton != null) {
            // While uploading, the play button is hidden and the cancel button and progress bar
            // are shown instead.
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }
        Object tag = feed.getTag();
        // The icon changes only when the tag holds an AudioFeedState. Otherwise the previous icon
        // on a recycled button is left as is.
        if (tag instanceof AudioFeedState) {
            AudioFeedState state = (AudioFeedState) tag;
            if (holder.playButton != null) {
                if (state == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }

        // With no first page, the audio counts as not yet created. The sending spinner then stays
        // visible and play stays disabled.
        if (holder.pbSending != null) {
            boolean isPageCreated = false;
            BinderPage page = data.getFirstPage();
            if (page != null) {
                isPageCreated = page.isServerPage();
            }
            holder.pbSending.setVisibility(isPageCreated ? View.GONE : View.VISIBLE);
            if (holder.playButton != null) {
                holder.playButton.setEnabled(isPageCreated);
            }
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }
        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // The cast truncates the fractional part of the progress.
            holder.pbUploading.setProgress((int) data.getTotalProgress());
        }
        bindStatusIcons(holder, feed);
    }


    private void bindSenderNameAndTime(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed data = feed.getOriginalFeed();
        long time = data.getTimestamp();
        String name;
        // For feed type 10 the sender name is used, falling back to the sender email when the name
        // is empty.
        if (feed.getFeedType() == 10) {
            if (TextUtils.isEmpty(name = feed.getOriginalFeed().getSenderName())) {
                name = feed.getOriginalFeed().getSenderEmail();
            }
        } else {
            name = BinderFeedUtil.getActorFullName(data);
        }
        if (holder.mNameAndTimeTextView != null) {
            // Width is reset on every bind so that a width left on a recycled row does not carry
            // over.
            ViewGroup.LayoutParams lp = holder.mNameAndTimeTextView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mNameAndTimeTextView.setLayoutParams(lp);
            // A value of 0 means no override was set, and the view keeps its own color. The same
            // rule applies to actorNameTextColor.
            if (plainTextColor != 0)
                holder.mNameAndTimeTextView.setTimeTextColor(plainTextColor);
            int position = getPosition(feed);
            // Own messages, and rows that are not first in their group, show only the time. The
            // first row of someone else's group shows "name - time".
            if (feed.isMyself() || !isFirstInGroup(position)) {
                holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                holder.mNameAndTimeTextView.setValues("", DateFormatUtil.formatOnlyTime(time));
            } else {
                if (actorNameTextColor != 0)
                    holder.mNameAndTimeTextView.setNameTextColor(actorNameTextColor);
                holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                holder.mNameAndTimeTextView.setValues(name, " - " + DateFormatUtil.formatOnlyTime(time));
            }
        }
    }

    private void bindUploadingFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        // An unparsed .vcf file switches to the vCard detail type and refreshes the list.
        if (BinderFeedUtil.isVCFFeed(data) && !feed.isVCardHasParse() && holder.pbUploading != null) {
            // Posting defers the type change and the refresh until after the current bind, so the
            // adapter is not notified while it is still building this row.
            holder.pbUploading.post(new Runnable() {
                @Override
                public void run() {
                    feed.mType = 28;
                    notifyDataSetChanged();
                }
            });
            // The rest of the binding is skipped because the refresh rebuilds this row under the
            // new type.
            return;
        }

        boolean isProgressDone = feed.isProgressDone();
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }
        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int) data.getTotalProgress());
        }
        bindFeedPicture(holder, feed, true);
        bindTitle(holder, feed, context);
        bindStatusIcons(holder, feed);
        bindPageIndicator(holder, data);
    }

    /**
     * The indicator is visible only when the feed type allows one and the first page has type 20.
     * In every other case it is hidden.
     */
    private void bindPageIndicator(ViewHolder holder, BinderFeed feed) {
        if (holder.pageIndicator == null || feed == null) {
            return;
        }

        if (hasPageIndicator(feed)) {
            BinderPage page = feed.getFirstPage();
            if (page == null) {
                holder.pageIndicator.setVisibility(View.GONE);
            } else
                holder.pageIndicator.setVisibility(page.getType() == 20 ? View.VISIBLE : View.GONE);
        } else {
            holder.pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Types not listed default to true. Type 200 is true unless its page-create subtype is 5 or 6.
     */
    private boolean hasPageIndicator(BinderFeed feed) {
        if (feed == null)
            return false;
        int type = feed.getType();
        switch (type) {
            case 200:
                int subtype = BinderFeedUtil.getFeedPageCreateSubType(feed);
                if (5 == subtype || 6 == subtype)
                    return false;
                else
                    return true;
            case 100:
            case 101:
            case 102:
            case 250:
                return false;
            case 270:
            case 271:
            case 272:
                return false;
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                return false;
            case 700:
            case 701:
            case 702:
            case 703:
                return false;
        }
        return true;
    }

    private void bindTitle(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.title == null || feed == null) {
            return;
        }

        holder.title.setText(BinderFeedUtil.getFileName(feed.getOriginalFeed()));
    }

    /**
     * Deleted or canceled activity types render as "actor deleted [icon] name - time" with an icon
     * span. Signing completion adds a clickable file name. Other types fall back to the provider's
     * text plus the time.
     */
    private void bindSpannedText(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        // The time is appended after the content with a " - " separator.
        String timeText = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());

        int type = data.getType();
        String iconTag = "[ICONTAG]";
        switch (type) {
            case 603:
            case 805:
            case 1201:
            case 250:
            case 742:
            case 628: {
                String name = BinderFeedUtil.getActorName(data);
                String textDeleted, textContent;
                ChatIconType chatIconType;
                if (type == 603) {
                    chatIconType = ChatIconType.TODO;
                    textContent = iconTag + " " + data.getActivityTodo().getName();
                    textDeleted = ApplicationDelegate.getString(R.string.deleted, name, textContent);
                } else if (type == 742 || type == 628) {
                    chatIconType = ChatIconType.TODO;
                    textContent = iconTag + " " + data.getActivityFlow().getName();
                    textDeleted = ApplicationDelegate.getString(R.string.deleted, name, textContent);
                } else if (type == 805) {
                    chatIconType = ChatIconType.MEET;
                    textContent = iconTag + " " + data.getMeetTopic();
                    textDeleted = ApplicationDelegate.getString(R.string.canceled_x, name, textContent);
                } else if (type == 1201) {
                    chatIconType = ChatIconType.FILE;
                    textContent = iconTag + " " + SignUtils.getSignatureFileName(data);
                    textDeleted = ApplicationDelegate.getString(R.string.deleted, name, textContent);
                } else if (type == 250) {
                    chatIconType = ChatIconType.FILE;
                    List<String> strings = new ArrayList<>();
                    List<BinderFile> files = data.getFiles();
                    for (BinderFile f : files) {
                        strings.add(f.getName());
                    }
                    // File names are joined with " , ". With no files the content is just the icon
                    // tag.
                    textContent = StringUtil.join(strings, " , ");
                    textContent = iconTag + " " + textContent;
                    textDeleted = ApplicationDelegate.getString(R.string.deleted, name, textContent);
                } else {
                    return;
                }
                textDeleted += timeText;
                SpannableString ss = new SpannableString(textDeleted);
                // "[ICONTAG]" is 9 characters, so the span covers exactly the tag and the icon
                // replaces it. indexOf returns the first occurrence, so the tag must appear before
                // any other copy of it in the formatted string. If the tag text changes, the 9
                // here and in the other cases must change with it.
                ss.setSpan(createFeedIconSpan(feed, chatIconType), textDeleted.indexOf(iconTag), textDeleted.indexOf(iconTag) + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.text != null) {
                    holder.text.setText(ss);
                }
                break;
            }
            case 1200: {
                String textCompleted;
                ChatIconType chatIconType = ChatIconType.FILE;
                String attachmentName = SignUtils.getSignatureFileName(data);
                String editTagText = iconTag + " " + attachmentName;
                textCompleted = ApplicationDelegate.getString(R.string.Signing_completed_, editTagText);
                textCompleted += timeText;
                SpannableString ss = new SpannableString(textCompleted);
                ss.setSpan(createFeedIconSpan(feed, chatIconType), textCompleted.indexOf(iconTag), textCompleted.indexOf(iconTag) + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpanNoUnderline.OnClickListener listener = new ClickableSpanNoUnderline.OnClickListener() {
                    @Override
                    public void onClick(View view, ClickableSpanNoUnderline clickableSpan) {
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.SIGN, feed, holder.text, null);
                        }
                    }
                };
                ClickableSpanNoUnderline noUnderlineSpan = new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(), listener);
                // The clickable span starts at the first occurrence of the attachment name in the
                // full text.
                ss.setSpan(noUnderlineSpan, textCompleted.indexOf(attachmentName), textCompleted.indexOf(attachmentName) + attachmentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.text != null) {
                    holder.text.setText(ss);
                    // A ClickableSpan only receives taps when the TextView uses
                    // LinkMovementMethod.
                    holder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            }
            case 1221: {
                String name = BinderFeedUtil.getActorName(data);
                String textDeleted, textContent;
                ChatIconType chatIconType = ChatIconType.TRANSACTION;
                // A null title becomes empty, so the text reads "[icon] " and not "null".
                if ((textContent = data.getTransactionTitle()) == null) {
                    textContent = "";
                }
                textContent = iconTag + " " + textContent;
                textDeleted = ApplicationDelegate.getString(R.string.deleted, name, textContent);
                String fullText = String.format("%s%s", textDeleted, timeText);
                SpannableString ss = new SpannableString(fullText);
                ss.setSpan(createFeedIconSpan(feed, chatIconType), fullText.indexOf(iconTag), fullText.indexOf(iconTag) + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.text != null) {
                    holder.text.setText(ss);
                    holder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            }
            default: {
                String content = mDataProvider.getFeedContentText(data) + timeText;
                int status = feed.getOriginalFeed().getStatus();
                if (status == 10 || status == 20 || status == 30) {
                    if (holder.text != null) {
                        holder.text.setText(content);
                    }
                } else {
                    holder.text.setText(content);
                }
                break;
            }
        }
    }

    private void bindTextFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        int type = data.getType();
        switch (type) {
            case 610:
            case 623: {
                bindTodoText(holder, feed);
                break;
            }
            default: {
                String content = mDataProvider.getFeedContentText(data);
                if (holder.text != null) {
                    holder.text.setMaxLines(Integer.MAX_VALUE);
                    holder.text.setText(content);
                }
                break;
            }
        }
    }

    /**
     * Builds "due-today prefix + [icon] + name", limited to two lines. It is used for feed types
     * 610 and 623.
     */
    private void bindTodoText(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed data = feed.getOriginalFeed();
        int type = data.getType();
        ChatIconType dateIcon = null;
        // For type 623 with no flow, text stays "" and dateIcon stays null. The row then shows
        // only the grey due-today prefix, with no icon and no strikethrough.
        String text = "";

        String todayText = ApplicationDelegate.getString(R.string.feed_todo_due_today);
        String iconTag = "[ICONTAG]";
        boolean completed = false;
        int length = 0;
        if (type == 610) {
            dateIcon = ChatIconType.TODO;
            String name = data.getActivityTodo().getName();
            text = " " + iconTag + " " + name;
            data.getTodoDueDate();
            completed = data.getActivityTodo().isCompleted();
            length = name.length();
        } else {
            BinderFlow binderFlow = data.getFlow();
            if (binderFlow != null) {

                data.getDueDate();
                dateIcon = ChatIconType.TODO;
                String name = binderFlow.getName();
                completed = binderFlow.isCompleted();
                length = name.length();
                if (dateIcon != null) {
                    text = " " + iconTag + " " + name;
                } else {
                    text = " " + name;

                }
            }
        }
        todayText += text;
        SpannableString ts = new SpannableString(todayText);
        // This is the length of "[ICONTAG]".
        int spanIconLength = 9;
        if (dateIcon != null) {
            ts.setSpan(createFeedIconSpan(feed, dateIcon), todayText.indexOf(iconTag), todayText.indexOf(iconTag) + spanIconLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The grey span covers only the due-today prefix, because todayText.length() -
        // text.length() is the prefix length. For example, "Due today" (9) plus " [ICONTAG] Buy"
        // (14) gives 23 characters, and 0..9 is grey.
        ts.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey40)), 0, todayText.length() - text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (completed) {
            // The strikethrough covers the last `length` characters, which is the item name. With
            // "Buy" that is 20..23 of the 23-character string.
            ts.setSpan(new StrikethroughSpan(), todayText.length() - length, todayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (holder.text != null) {
            holder.text.setMaxLines(2);
            holder.text.setText(ts);
        }
    }

    /**
     * Nothing is bound when the feed has no position comment.
     */
    private void bindPositionComment(ViewHolder holder, DecoratedFeed feed) {
        BinderPositionComment positionComment = feed.getOriginalFeed().getPositionComment();
        if (positionComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        BinderPage page = positionComment.getPage();

        // The sending spinner stays visible until the feed exists on the server.
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, page, positionComment);
        String comment = BinderCommentUtil.getComment(positionComment);
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.VISIBLE);
            // Modified comments get the edit tag before URL spans are applied.
            if (positionComment.isModified()) {
                holder.replyComment.setText(EditTagUtil.setUrlSpan(EditTagUtil.getEditTagString(new SpannableStringBuilder(comment))));
            } else {
                holder.replyComment.setText(EditTagUtil.setUrlSpan(new SpannableStringBuilder(comment)));
            }
        }
        bindStatusIcons(holder, feed);
    }

    /**
     * Optional containers are hidden first, and then the owner, reply text and comment are bound
     * for the rows that use them.
     */
    private void hideOptionalViews(ViewHolder holder, DecoratedFeed feed) {
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        BinderComment comment = feed.getOriginalFeed().getPageComment();

        BinderPage firstPage = feed.getOriginalFeed().getFirstPage();
        if (firstPage != null) {
            // The owner is bound unless the first page is type 60 without a thumbnail. With no
            // first page the owner stays hidden.
            if (firstPage.getType() != 60 || firstPage.hasThumbnail()) {
                bindFileOwner(holder, feed, true);
            }
        }
        String title = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        setReplyText(holder, title, true);
        bindComment(holder, feed, comment);
    }

}
