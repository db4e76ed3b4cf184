package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import java.util.List;

/**
 * Row factory for the chat list. The adapter is its own click and long-click listener, so taps on
 * any registered child land in this adapter's onClick and onLongClick.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private Context context;
    /**
     * Null until set. Every notification below checks it first, so no events are sent while it is
     * unset.
     */
    private ChatListViewAdapterNotification notificationListener = null;
    private List<Boolean> checkedFlags;
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        DecoratedFeed feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        View view;
        // This stays null unless a branch finds a content container. The cast below throws
        // ClassCastException if that container's background is not a GradientDrawable.
        GradientDrawable background = null;
        switch (feed.getFeedType()) {
            // These four feed types share one reply layout and the same holder wiring.
            case 2:
            case 24:
            case 25:
            case 31:
                if (feed.isMyself()) {
                    // Inflating with a null root means the layout root's own layout_* attributes
                    // are not applied against the list.
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.replyTitle = (TextView) view.findViewById(R.id.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.reKeyTitle = (TextView) view.findViewById(R.id.tv_re);
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.objectOwner = (TextView) view.findViewById(R.id.tv_base_object_owner);
                holder.audioContainer = (LinearLayout) view.findViewById(R.id.layout_audio);
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);
                // The voice holder is built from the whole row, so it finds its views anywhere in
                // the reply layout.
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                // The reply layout's preview id is iv_position_reply. The position-comment row
                // uses iv_position_base for the same field.
                holder.positionCommentPreview = (PositionCommentPreview)view.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                applyCommentColors(feed, holder);
                initViews(holder, view);
                // contentContainer is tested only after initViews has run. A row whose holder has
                // no container gets no listeners and keeps a null background.
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 1:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }

                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                // Resources come from the context field, not from parent, so that field must be
                // set before any row is created. The dimension caps the bubble width.
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                // The MX-button and root-click handlers read the feed from the text view's tag,
                // not the captured feed. When this row is reused for another item, they act on the
                // feed bound last. A null tag sends no notification.
                FlexibleRichTextView.OnViewClickListener listener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onAttClick(Attachment att) {

                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean checked) {

                    }

                    @Override
                    public void onMxButtonClick(View v) {
                        DecoratedFeed bindingFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && bindingFeed != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, bindingFeed, v, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View v) {
                        // Ignore clicks while the bound feed is still in progress.
                        DecoratedFeed bindingFeedTmp = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        // A null tag passes this check but is stopped by the null test below. Only
                        // a bound feed whose progress is not done is dropped here.
                        if (bindingFeedTmp != null && !bindingFeedTmp.isProgressDone()) {
                            return;
                        }

                        // Rows of this type ask for FLOW_SHOW_KEYBOARD on a root click.
                        // Transaction rows built further down send FLOW for the same gesture.
                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                        DecoratedFeed itemFeedTmp = bindingFeedTmp;
                        if (notificationListener != null && itemFeedTmp != null && type != null) {
                            notificationListener.onItemClick(type, itemFeedTmp, v, null);
                        }
                    }

                    // The long press reports the feed captured when the row was created, not the
                    // current tag. Returning true consumes the press, so no other long-click
                    // handling runs for it.
                    @Override
                    public boolean onRootViewLongClick(View v) {
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        return true;
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                // The rich text view also gets the adapter as its own long-click listener. That
                // cast requires FlexibleRichTextView to be a LinearLayout.
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                ((LinearLayout) holder.flexibleRichTextView).setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                applyRichTextColors(feed, holder.flexibleRichTextView);
                initTaskViews(feed, holder, view);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    holder.contentContainer.setOnClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                // Info rows have no sender side, no initViews call and no click listeners. Their
                // background stays null.
                view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applyPlainTextColor(feed, holder);
                break;
            case 5:
            case 8:
            case 12:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }

                holder.pbUploading = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
                // iv_cancel may be absent from the inflated pic layout. The check lets both layout
                // variants share this code.
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                // The page count is drawn at 60% opacity.
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                initTaskViews(feed, holder, view);
                applyPageCountColors(feed, holder);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 9:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }

                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.title = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.subtext = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.meetRepeat = (TextView) view.findViewById(R.id.tv_repeat);
                holder.meetScheduledTime = (TextView) view.findViewById(R.id.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) view.findViewById(R.id.layout_meet_info);
                holder.joinContainer = (ViewGroup) view.findViewById(R.id.layout_join_meet);
                holder.picSmall = (ImageView) view.findViewById(R.id.miv_indicator);
                holder.playContainer = (LinearLayout) view.findViewById(R.id.btn_play_layout);
                holder.playContainer.setOnClickListener(this);
                holder.meetSubInfoContainer = (ViewGroup) view.findViewById(R.id.layout_meet_sub_info);
                holder.meetRecordTv = (TextView) view.findViewById(R.id.tv_record_title);
                holder.meetCancelInfo = (TextView) view.findViewById(R.id.tv_meet_cancel_info);
                holder.space = (Space) view.findViewById(R.id.space);
                initViews(holder, view);
                initTaskViews(feed, holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 6:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.title = (TextView) view.findViewById(R.id.tv_annotation_title);
                holder.title.setOnClickListener(this);

                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                applyTextColors(feed, holder.title);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 7:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }

                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.title = (TextView) view.findViewById(R.id.tv_weblink_title);
                holder.subtext = (TextView) view.findViewById(R.id.tv_weblink_abstract);
                holder.weblinkUrl = (TextView) view.findViewById(R.id.tv_weblink_url);
                initTaskViews(feed, holder, view);
                applyTitleColors(feed, holder);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 18:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                applyTextColors(feed, holder.text);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 10:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_email);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) view.findViewById(R.id.email_indicator);
                // A one-slot array that holds only the attachment divider.
                holder.dividers = new View[1];
                holder.dividers[0] = view.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                initTaskViews(feed, holder, view);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 14:
                // The beginning row has one layout for every sender. Only the add-members text is
                // clickable.
                view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) view.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) view.findViewById(R.id.tv_member_count);
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            case 16:
                // The unread line needs no views. Its empty holder is still tagged on the row.
                view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 30:
                // This choice is made by isOneOnOneMeet, not by sender.
                if (isOneOnOneMeet(feed))
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                else
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                holder.missedCallContainer = view.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) view.findViewById(R.id.tv_missed_call);
                initViews(holder, view);
                break;
            case 19:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                initViews(holder, view);
                applyNoColorsAlt(feed, holder);
                // This branch reads contentContainer with no null check. initViews must leave it
                // set for both call layouts, or this line throws.
                background = (GradientDrawable) holder.contentContainer.getBackground();
                break;
            case 13:
                // A bare ProgressBar made with the context field. Its holder has no fields set.
                view = new ProgressBar(context);
                break;
            case 0:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }

                view.findViewById(R.id.iv_play_btn).setOnClickListener(this); //click on the play button

                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                initTaskViews(feed, holder, view);
                applyVoiceTimerColor(feed, holder.voiceCommentHolder);
                initViews(holder, view);

                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    holder.contentContainer.setOnClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 11:
            case 27:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitle = (TextView) view.findViewById(R.id.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) view.findViewById(R.id.iv_todo_checkbox);
                initTaskViews(feed, holder, view);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 22:
            case 26:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                initTaskViews(feed, holder, view);
                applyTextColors(feed, holder.title);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 15:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_base);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                initTaskViews(feed, holder, view);
                applyReplyCommentColor(feed, holder);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 17:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }

                holder.tvAllPinnedItems = (TextView) view.findViewById(R.id.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);
                holder.tvPinTitle = (TextView) view.findViewById(R.id.tv_pin_title);
                holder.tvPinSubtitle = (TextView) view.findViewById(R.id.tv_pin_subtitle);
                holder.tvPinContent = (TextView) view.findViewById(R.id.tv_pin_content);
                holder.pinAudioContainer = (ViewGroup) view.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.text = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.pbAudioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                initViews(holder, view);
                break;
            case 29:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }

                // Same rich text setup as the plain chat row; the transaction fields follow it.
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                FlexibleRichTextView.OnViewClickListener transactionTextListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onImgClick(ImageView imageView) {
                        UIDevice.tapOnBBCodeImage(getContext(), imageView);
                    }

                    @Override
                    public void onAttClick(Attachment att) {

                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean checked) {

                    }

                    @Override
                    public void onMxButtonClick(View v) {
                        DecoratedFeed bindingFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && bindingFeed != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, bindingFeed, v, 0);
                        }
                    }

                    // Same in-progress guard as the plain chat row, but the notification type is
                    // FLOW, not FLOW_SHOW_KEYBOARD.
                    @Override
                    public void onRootViewClick(View v) {
                        // Ignore clicks while the bound feed is still in progress.
                        DecoratedFeed bindingFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (bindingFeed != null && !bindingFeed.isProgressDone()) {
                            return;
                        }

                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW;
                        DecoratedFeed itemFeedTmp = bindingFeed;
                        if (notificationListener != null && itemFeedTmp != null && type != null) {
                            notificationListener.onItemClick(type, itemFeedTmp, v, null);
                        }
                    }

                    @Override
                    public boolean onRootViewLongClick(View v) {
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        return true;
                    }
                };

                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(transactionTextListener);
                ((LinearLayout) holder.flexibleRichTextView).setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                applyRichTextColors(feed, holder.flexibleRichTextView);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.subtext = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.tranExpiryDateTv = (TextView) view.findViewById(R.id.tv_expiry_date);
                holder.reviewButton = (Button) view.findViewById(R.id.btn_review);
                holder.reviewButton.setOnClickListener(this);
                holder.transactionProgressView = (TransactionProgressView) view.findViewById(R.id.transaction_progress);
                holder.transactionStepInfo1 = (TextView) view.findViewById(R.id.tv_info_1);
                holder.transactionStepInfo2 = (TextView) view.findViewById(R.id.tv_info_2);
                holder.tranCardsLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.tranProgressIv = (ImageView) view.findViewById(R.id.iv_progress);
                holder.tranCardsLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.transactionStatusView = (TransactionStatusView2) view.findViewById(R.id.tran_status);
                initTaskViews(feed, holder, view);
                initViews(holder, view);
                // No background is taken in this branch, so tag_key_1 holds null for transaction
                // rows.
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }
                break;
            case 28:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.vcfAvatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.vcfName = (TextView) view.findViewById(R.id.vcf_name);
                holder.saveContact = (TextView) view.findViewById(R.id.tv_save);
                if (holder.saveContact != null) {
                    holder.saveContact.setOnClickListener(this);
                }
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.pbLoading = (ProgressBar) view.findViewById(R.id.progress);
                initTaskViews(feed, holder, view);
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            default:
                if (feed.isMyself()) {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }

                // Unlike the chat row, this text view gets no link color or click listener. The
                // container takes long presses only.
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                initViews(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    background = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;

        }
        // Keep the bubble background and the holder on the row for later rebinding.
        view.setTag(R.id.tag_key_1, background);
        // The holder is stored on the row so later binding can reach its views without searching
        // the layout again.
        view.setTag(R.id.tag_key_2, holder);
        // Every row built here, whatever its type, is registered with ImageRecycler under this
        // adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }
}
