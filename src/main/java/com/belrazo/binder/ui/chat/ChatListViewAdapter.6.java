package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import java.util.List;

/**
 * Adapter for chat rows built from DecoratedFeed items. Most colours depend on isMyself(), which
 * picks the "my" set of colours or the "other" set.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    static enum ChatIconType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    private ChatListViewAdapterNotification notificationListener;

    private List<Boolean> checkedFlags;
    private int defaultTextColor = 0;
    /**
     * A colour of 0 means no colour is set. The apply methods then leave the view's current colour
     * alone, and the bind methods fall back to grey resources.
     */
    private int myTextColor = 0, myTitleColor = 0, myTextColor2 = 0, myDeletedColor = 0,
            highlightColor2 = 0;
    private int otherTextColor = 0, otherTitleColor = 0, otherTextColor2 = 0, otherDeletedColor = 0;
    private int plainTextColor = 0;
    private Context context;
    private ColorFilter colorFilter;
    private ColorFilter colorFilter2;

    /**
     * Builds "<message> [TAGICON] <name>". The tag is replaced by a file icon span. The text
     * colour covers everything before the file name, and the title colour shows only on the name.
     */
    private void bindUpdatedNote(ViewHolder holder, DecoratedFeed feed) {
        String fileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        final String ICON_TAG = "[TAGICON]";
        // Newlines are removed before the text is put together, so the string subtracted at the
        // colour span matches exactly what was inserted. This also keeps the name on one line.
        String formattedFileName = ICON_TAG + " " + fileName.replaceAll("\n", "");
        String text = ApplicationDelegate.getString(R.string.Updated_a_note_, formattedFileName);


        int textColor = 0;
        int titleColor = 0;
        if (feed.isMyself()) {
            textColor = myTextColor2;
            titleColor = myTitleColor;
        } else {
            textColor = otherTextColor2;
            titleColor = otherTitleColor;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The localized string must contain the inserted argument. If indexOf returns -1, setSpan
        // throws.
        ssb.setSpan(createFeedIconSpan(feed, ChatIconType.FILE),
                text.indexOf(ICON_TAG), text.indexOf(ICON_TAG) + ICON_TAG.length()
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (textColor == 0) {
            textColor = ApplicationDelegate.getColor(R.color.mxGrey40);
        }
        ForegroundColorSpan what = new ForegroundColorSpan(textColor);

        // The span end assumes the file name is the last part of the localized string. For
        // example, a 40-character text with the name "[TAGICON] a" (11 characters) gives the range
        // 0 to 29.
        ssb.setSpan(what, 0, text.length() - formattedFileName.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(ssb);

        // New WRAP_CONTENT params are set on every bind, so a recycled row never keeps a size from
        // an earlier layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                ,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(lp);
        // A ForegroundColorSpan overrides setTextColor, so this colour is visible only on the part
        // left without a span, which is the file name.
        holder.title.setTextColor((titleColor != 0) ? titleColor
                : context.getResources().getColor(R.color.mxGrey60));
    }

    /**
     * The text and whether status icons show both depend on the feed type and the file's sign
     * status. Only the highlighted cases show the icons.
     */
    private void bindSignatureFile(ViewHolder holder, DecoratedFeed feed) {
        boolean highlight = false;
        BinderFeed fd = feed.getOriginalFeed();
        String text = "", fileName = "";
        SignatureFile file = fd.getSignatureFile();
        fileName = SignUtils.getSignatureFileName(fd);
        int textColor = 0;
        int titleColor = 0;

        if (feed.isMyself()) {
            textColor = myTextColor2;
            titleColor = myTitleColor;
        } else {
            textColor = otherTextColor2;
            titleColor = otherTitleColor;
        }
        String ICON_TAG = "[TAGICON]";
        String formattedFileName = ICON_TAG + " " + fileName.replaceAll("\n", "");


        if (fd.getType() == 1200) {
            switch (file.getSignStatus()) {
                case 0:
                    boolean completed = fd.getSignee().isCompleted();
                    if (completed) {
                        text = ApplicationDelegate.getString(R.string.Signed_, formattedFileName);
                    }
                    break;
                case 20:
                    text = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, formattedFileName);
                    highlight = true;
                    break;
                case 30:
                    if (fd.isSelfSigned()) {
                        text = ApplicationDelegate.getString(R.string.Signed_, formattedFileName);
                        highlight = true;
                    } else {
                        text = ApplicationDelegate.getString(R.string.Signing_completed_, formattedFileName);
                    }
                    break;
                case 40:
                    text = ApplicationDelegate.getString(R.string.Declined_to_sign_, formattedFileName);
                    break;
            }
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(createFeedIconSpan(feed, ChatIconType.FILE),
                text.indexOf(ICON_TAG), text.indexOf(ICON_TAG) + ICON_TAG.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (textColor == 0) {
            textColor = ApplicationDelegate.getColor(R.color.mxGrey40);
        }
        ForegroundColorSpan what = new ForegroundColorSpan(textColor);

        ssb.setSpan(what, 0, text.length() - formattedFileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(ssb);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(lp);
        holder.title.setTextColor((titleColor != 0) ? titleColor : context.getResources().getColor(R.color.mxGrey60));
        if (highlight) {
            bindStatusIcons(holder, feed);
        } else {
            // A null feed makes bindStatusIcons hide all four icons and stop there.
            bindStatusIcons(holder, null);

        }
    }

    private void bindStatusIcons(ViewHolder holder, DecoratedFeed feed) {
        boolean completed = false;
        if (holder.dueDateIv != null) {
            holder.dueDateIv.setVisibility(View.GONE);
        }
        if (holder.checklistIv != null) {
            holder.checklistIv.setVisibility(View.GONE);
        }
        if (holder.assignIv != null) {
            holder.assignIv.setVisibility(View.GONE);
        }
        if (holder.priorityIv != null) {
            holder.priorityIv.setVisibility(View.GONE);
        }

        if (feed == null) {
            return;
        }
        BinderFeed fd = feed.getOriginalFeed();
        if (feed.getFeedType() == 11) {
            BinderTodo todo = fd.getTodo();
            if (todo == null) {
                return;
            }
            if (holder.dueDateIv != null) {
                completed = todo.isCompleted();
                if (todo.getDueDate() > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!completed);
            }


            if (holder.assignIv != null) {
                if (todo.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!completed);
            }
            if (holder.priorityIv != null) {
                if (todo.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!completed);
            }
        } else {
            BinderFlow flow = fd.getFlow();
            if (flow == null) {
                return;
            }
            completed = flow.isCompleted();

            EntityBase flowBase = flow.getBaseObject();
            if (holder.dueDateIv != null) {
                long dueDate = flow.getDueDate();
                // When the flow has no due date of its own (0), the due date of a BinderTodo base
                // object is used instead.
                if (dueDate == 0 && flowBase != null && flowBase instanceof BinderTodo) {
                    BinderTodo todo = (BinderTodo) flowBase;
                    dueDate = todo.getDueDate();
                }
                if (dueDate > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!completed);
            }

            if (holder.checklistIv != null) {
                if (flow.getChecklistCount() > 0) {
                    holder.checklistIv.setVisibility(View.VISIBLE);
                } else {
                    holder.checklistIv.setVisibility(View.GONE);
                }
                holder.checklistIv.setEnabled(!completed);
            }

            if (holder.assignIv != null) {
                if (flow.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!completed);
            }
            if (holder.priorityIv != null) {
                if (flow.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!completed);
            }

        }
    }

    /**
     * A null or empty title clears the text, so a recycled view does not keep the old reply title.
     */
    private void bindReplyTitle(ViewHolder holder, String title, boolean highlight) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title.replaceAll("\n", ""));
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private void bindAttachmentComment(ViewHolder holder, DecoratedFeed feed) {
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.contentContainer != null) {
                // leave room for the name and time line above the content
                int minWidth = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context, 40.0F);
                holder.contentContainer.setMinimumWidth(minWidth);
            }
        } else {
            holder.contentContainer.setMinimumWidth(0);
        }
        if (holder.voiceCommentHolder != null) {
            holder.voiceCommentHolder.updateAudioState(feed);
        }
        bindStatusIcons(holder, feed);
    }

    /**
     * Uses the same minimum-width rule as attachments, but with 20dp. Rich text is preferred, and
     * plain text is used only when the rich text is empty.
     */
    private void bindTextComment(ViewHolder holder, DecoratedFeed feed) {
        if (holder.flexibleRichTextView == null) {
            return;
        }
        BinderFeed fd = feed.getOriginalFeed();
        BinderFlow flow = fd.getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            NameAndTimeTextView nameAndTimeView = holder.mNameAndTimeTextView;
            if (nameAndTimeView != null) {
                int minWidth = nameAndTimeView.getRealWidth() + UIDevice.dip2px(context, 20.0F);
                holder.flexibleRichTextView.setMinWidth(minWidth);
            }
        } else {
            holder.flexibleRichTextView.setMinWidth(0);
        }
        BinderComment comment = fd.getBinderComment();
        if (comment != null) {
            String textValue;
            if (!TextUtils.isEmpty(comment.getRichText())) {
                textValue = comment.getRichText();
            } else {
                textValue = comment.getText();
            }

            // marks the comment as edited for the rich text view
            if (comment.isModified()) {
                textValue += "~!@#_EDIT_TAG_~!@#";
            }
            holder.flexibleRichTextView.setText(textValue);
        } else {
            holder.flexibleRichTextView.setText("");
        }
        // The view's tag carries the feed it was last bound to.
        holder.flexibleRichTextView.setTag(feed);

        if (holder.pbSending != null) {
            // The sending spinner shows until the feed is a server feed.
            holder.pbSending.setVisibility(fd.isServerFeed() ? View.GONE : View.VISIBLE);
        }
        bindStatusIcons(holder, feed);
    }

    private void applyNoColors(DecoratedFeed feed, ViewHolder holder) {

    }

    private void keepDefaultColors(DecoratedFeed feed, ViewHolder holder) {

    }

    /**
     * desctint is the title colour and mytint2 the secondary text colour, chosen by the feed's
     * side. A zero value skips that view.
     */
    private void applyCommentColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        int desctint = myTitleColor;

        int mytint2 = myTextColor2;
        if (!feed.isMyself()) {
            desctint = otherTitleColor;
            mytint2 = otherTextColor2;

        }

        if (holder.reKeyTitle != null) {
            if (mytint2 != 0) {
                holder.reKeyTitle.setTextColor(mytint2);
            }
        }
        if (holder.replyTitle != null) {
            if (desctint != 0) {
                holder.replyTitle.setTextColor(desctint);
            }
        }
        if (holder.objectOwner != null) {
            if (mytint2 != 0) {
                holder.objectOwner.setTextColor(mytint2);
            }
        }

        if (holder.attachmentDeleteTv != null) {
            if (desctint != 0) {
                holder.attachmentDeleteTv.setTextColor(desctint);
            }

        }
        if (holder.voiceCommentHolder != null) {
            applyVoiceTimerColor(feed, holder.voiceCommentHolder);
        }

        applyTextColors(feed, holder.replyComment);
    }

    /**
     * Only sets the colour; a zero colour leaves the reply text colour as it was.
     */
    private void applyReplyCommentColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }
        if (color != 0) {
            holder.replyComment.setTextColor(color);
        }
    }

    /**
     * Primary text takes the main colour. The email indicator and attachment icons take the
     * secondary colour.
     */
    private void applyAttachmentColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        int mytint = myTextColor;
        int mytint2 = myTextColor2;
        if (!feed.isMyself()) {
            mytint = otherTextColor;
            mytint2 = otherTextColor2;
        }
        if (holder.text != null) {
            if (mytint != 0) {
                holder.text.setTextColor(mytint);
            }
        }

        if (holder.emailIndicator != null) {
            if (mytint2 != 0) {
                holder.emailIndicator.setDefaultColor(mytint2);
            }
        }

        if (holder.attachmentContainer != null) {
            if (mytint2 != 0) {
                int count = holder.attachmentContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = holder.attachmentContainer.getChildAt(i);
                    // Every child of attachmentContainer must be a ViewGroup, or this cast throws.
                    ViewGroup vg = (ViewGroup) child;
                    View iconFile = vg.findViewById(R.id.iv_file_icon);
                    View fileName = vg.findViewById(R.id.tv_attachment_name);
                    if (iconFile != null) {
                        // LightingColorFilter computes src * mul / 255 + add for each channel.
                        // With BLACK as the multiplier, every pixel becomes the tint colour and
                        // keeps its alpha. For example, any source pixel with tint 0xFF3366
                        // becomes 0xFF3366.
                        if (iconFile instanceof BrandingStateImageView) {
                            ((BrandingStateImageView) iconFile).setDefaultColor(mytint2);
                            ((AppCompatImageView) iconFile).setColorFilter(
                                    new LightingColorFilter(Color.BLACK, mytint2));
                        }
                    }

                    if (iconFile != null) {
                        boolean isTextName = fileName instanceof TextView;
                    }
                }
            }
        }
    }

    private void applyVoiceTimerColor(DecoratedFeed feed, VoiceFeedHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }
        if (color != 0) {
            holder.setTimerTextColor(color);
        }
    }

    /**
     * Does nothing when the side's colour is 0. Otherwise the page count shows white text on that
     * colour, and the title takes the same colour.
     */
    private void applyPageCountColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        int color = 0;
        if (feed.isMyself()) {
            color = myTextColor;
        } else {
            color = otherTextColor;
        }
        if (color == 0) {
            return;
        }
        if (holder.pageCountTv != null) {
            holder.pageCountTv.setTextColor(context.getResources().getColor(R
                    .color.white));
            holder.pageCountTv.setBackgroundColor(color);
        }
        if (holder.title != null) {
            holder.title.setTextColor(color);
        }
    }

    /**
     * Each side has its own filter. A null filter leaves the status icons untinted.
     */
    private void applyIconColorFilter(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }

        ColorFilter cf = null;
        if (feed.isMyself()) {
            cf = colorFilter;
        } else {
            cf = colorFilter2;
        }

        if (cf == null) {
            return;
        }

        if (holder.dueDateIv != null) {
            holder.dueDateIv.setColorFilter(cf);
        }

        if (holder.checklistIv != null) {
            holder.checklistIv.setColorFilter(cf);
        }

        if (holder.assignIv != null) {

            holder.assignIv.setColorFilter(cf);
        }

        if (holder.priorityIv != null) {
            holder.priorityIv.setColorFilter(cf);
        }
    }

    /**
     * One plain text colour is used for both sides. A zero value leaves the text colour unchanged.
     */
    private void applyPlainTextColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        if (holder.text != null) {
            if (plainTextColor != 0) {
                holder.text.setTextColor(plainTextColor);
            }
        }
    }

    /**
     * Title and subtext take the main colour, and the web link URL takes the title colour.
     */
    private void applyTitleColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null) {
            return;
        }
        int mytint = this.myTextColor;
        int desctint = myTitleColor;

        if (!feed.isMyself()) {
            mytint = otherTextColor;
            desctint = otherTitleColor;

        }

        if (holder.title != null) {
            if (mytint != 0) {
                holder.title.setTextColor(mytint);
            }
        }

        if (holder.subtext != null) {
            if (mytint != 0) {
                holder.subtext.setTextColor(mytint);
            }
        }

        if (holder.weblinkUrl != null) {
            if (desctint != 0) {
                holder.weblinkUrl.setTextColor(desctint);
            }

        }

    }

    private void bindMissedCall(ViewHolder holder, DecoratedFeed feed) {
        if (holder.missedCallText != null) {
            // The time shown is the meet's end time, formatted as time only.
            String text = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME,
                    DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getMeetEndedTime()));
            holder.missedCallText.setText(text);
        }

        if (holder.missedCallContainer != null) {
            // This adapter handles the click only for one-on-one meets.
            if (isOneOnOneMeet(feed)) {
                holder.missedCallContainer.setOnClickListener(this);
            }
        }
    }

    private void prepareFeed(ViewHolder holder, DecoratedFeed feed) {
        feed.getOriginalFeed();
    }


}
