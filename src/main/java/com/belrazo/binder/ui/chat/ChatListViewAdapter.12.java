package com.belrazo.binder.ui.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import org.parceler.Parcels;

// This file holds the later part of the chat list adapter: click and long-click handling,
// filtering, resource cleanup, the notification contract with its types, and the row view holder.
// Used here, declared elsewhere in the class:
//   private boolean isReadStatusEnabled()
//   public void notifyDataSetChanged()
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String FILTER_CHAT = "chat";

    /**
     * Null means clicks are handled but not reported; the read status screen still opens.
     */
    private ChatListViewAdapterNotification notificationListener;

    /**
     * Keyed tasks still running are cancelled in cleanup, which may leave this field null.
     */
    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();

    private BinderMember member;

    private Bitmap placeholderBitmap;
    private Bitmap avatarBitmap;
    private Bitmap avatarBitmap2;
    private Bitmap thumbnailBitmap;
    private BitmapDrawable avatarDrawable;
    private BitmapDrawable avatarDrawable2;
    private BitmapDrawable audioDrawable;
    private BitmapDrawable audioDrawable2;
    private BitmapDrawable indicatorDrawable;
    private BitmapDrawable indicatorDrawable2;
    private BitmapDrawable statusDrawable;
    private BitmapDrawable statusDrawable2;
    private BitmapDrawable drawableR;
    private BitmapDrawable contactDrawable;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        ChatListViewAdapterNotificationType notifType = null;
        Object extra = null;

        final Object tag = v.getTag();

        if (tag instanceof DecoratedFeed) {
            DecoratedFeed vo = (DecoratedFeed) v.getTag();

            // Cancel is checked before the progress test below so that an upload still in progress
            // can be cancelled; the extra passed is the same feed object taken from the tag.
            if (vId == R.id.iv_cancel) {
                if (notificationListener != null) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, vo, v, v.getTag());
                }
                return;
            }
            // Every other action is ignored until the feed's progress is done, so a tap on a row
            // that is still sending or uploading does nothing.
            if (vo != null && !vo.isProgressDone()) {
                return;
            }

            if (vId == R.id.iv_play_btn) {
                notifType = ChatListViewAdapterNotificationType.AUDIO;
            } else if (vId == R.id.iv_pic_src || vId == R.id.iv_video_src || vId == R.id.tv_file_name) {
                // blocked resources are not opened
                if (vo != null && vo.getOriginalFeed().getType() == 250)
                    return;

                if (vo.getFeedType() == 22) {
                    notifType = ChatListViewAdapterNotificationType.SIGN;
                } else if (vo.getFeedType() == 7) {
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    // for now all files (including flows) are opened as if they are pages
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (vId == R.id.layout_info_container) {
                // Deleted feeds ignore taps on the info container.
                if (vo == null || vo.isDeleted()) return;
                if (vo.getOriginalFeed().getType() == 250)
                    return;

                // To-do feeds call the listener directly so the BinderTodo travels as the extra; a
                // feed without a to-do produces no notification at all.
                if (vo.getOriginalFeed().isTodoFeed()) {
                    BinderTodo todo = vo.getOriginalFeed().getTodo();
                    if (notificationListener != null && todo != null) {
                        notifType = ChatListViewAdapterNotificationType.TODO;
                        extra = todo;
                        notificationListener.onItemClick(notifType, vo, v, extra);
                    }
                    return;
                } else if (vo.getFeedType() == 7) {
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                } else if (vo.getFeedType() == 28) {
                    notifType = ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS;
                } else if (vo.getFeedType() == 29 || vo.getFeedType() == 15
                        || vo.getFeedType() == 2 || vo.getFeedType() == 31
                        || vo.getFeedType() == 24) {
                    notifType = ChatListViewAdapterNotificationType.FLOW;
                } else if (vo.getFeedType() == 22) {
                    notifType = ChatListViewAdapterNotificationType.SIGN;
                } else if (vo.getFeedType() == 9) {
                    // A meet whose meeting is deleted opens nothing.
                    if (vo == null || !vo.getOriginalFeed().isMeetDeleted()) {
                        notifType = ChatListViewAdapterNotificationType.FLOW;
                    } else return;
                } else if (vo.getFeedType() == 0 || vo.getFeedType() == 1) {
                    // Types 0 and 1 open the flow with the keyboard shown, unlike the plain FLOW
                    // types above.
                    notifType = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                } else {
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (vId == R.id.avatar) {
                notifType = ChatListViewAdapterNotificationType.AVATAR;
            } else if (vId == R.id.tv_add_members) {
                if (notificationListener != null) {
                    // This notification carries neither a feed nor an extra, so listeners must
                    // accept null for both.
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null, v, null);
                }
                return;
            } else if (vId == R.id.btn_action) {
                if (notificationListener != null) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, vo, v, v.getTag());
                }
                return;
            } else if (vId == R.id.btn_play_layout) {
                if (notificationListener != null) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, vo, v, v.getTag());
                }
                return;
            } else if (vId == R.id.tv_all_pinned_items) {
                if (vo != null && !vo.isDeleted() && notificationListener != null) {
                    // The feed is only used as a gate: deleted rows are ignored, and the listener
                    // gets a null feed with the tag as extra.
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, v, v.getTag());
                }
                return;
            } else if (vId == R.id.iv_video_play_btn) {
                // Both tags must have been set on the button when the row was bound, as a
                // BinderPage and an ImageView; a GIF is shown in place and the button is hidden,
                // and only other pages notify VIDEO.
                BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
                ImageView iv = (ImageView) v.getTag(R.id.tag_key_2);
                if (null != page && page.isGif()) {
                    BinderPageUtil.showOriginalResource(page, iv);
                    v.setVisibility(View.GONE);
                    return;
                } else {
                    notifType = ChatListViewAdapterNotificationType.VIDEO;
                }
            } else if (vId == R.id.tv_reply_title ||
                    vId == R.id.tv_annotation_title || vId == R.id.iv_position_base ||
                    vId == R.id.iv_position_reply) {

                if (vo.getOriginalFeed().isTodoFeed()) {
                    BinderTodo todo = vo.getOriginalFeed().getTodo();
                    if (notificationListener != null && todo != null) {
                        notifType = ChatListViewAdapterNotificationType.TODO;
                        extra = todo;
                        notificationListener.onItemClick(notifType, vo, v, extra);
                    }
                    return;
                } else {
                    notifType = ChatListViewAdapterNotificationType.FLOW;
                }
            } else if (vId == R.id.layout_flow_attachment) {
                final BinderFeed feed = vo.getOriginalFeed();
                // Type 606 checks the to-do reference and everything else checks the flow
                // reference; when the referenced object is deleted the click is dropped.
                if (feed.getType() == 606) {
                    if (feed.getTodoReference().isDeleted()) return;
                    notifType = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                } else {
                    if (feed.getFlowReference().isDeleted()) return;
                    notifType = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                }
            } else if (vId == R.id.iv_reply_base_object_pic_src) {
                if (vo.getFeedType() == 31)
                    notifType = ChatListViewAdapterNotificationType.FLOW;
                else
                    notifType = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
            } else if (vId == R.id.iv_read_status) {
                // This branch opens the read receipts screen itself and leaves the type null, so
                // the listener is never told. The tag passed the DecoratedFeed check above, so the
                // cast holds.
                DecoratedFeed feedVO = (DecoratedFeed) v.getTag();
                BinderFeedVO vo1 = new BinderFeedVO();
                vo1.copyFrom(feedVO.getOriginalFeed());
                Bundle bundle = new Bundle();
                // The screen receives the feed as a Parceler-wrapped BinderFeedVO under the key
                // "BinderFeedVO".
                bundle.putParcelable("BinderFeedVO", Parcels.wrap(vo1));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), ReadReceiptsDetailFragment.class.getName(), bundle);
            } else if (vId == R.id.tv_save){
                notifType = ChatListViewAdapterNotificationType.SAVE_CONTACT;
            } else if (vId == R.id.layout_missed_call) {
                notifType = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
            } else if (vId == R.id.btn_review) {
                notifType = ChatListViewAdapterNotificationType.FLOW;
            }

            // The common dispatch only fires when a listener is set, the feed is non-null and a
            // branch chose a type; an id matched by no branch, or a branch that set nothing, is
            // ignored. The extra here is always null, which is why branches needing an extra call
            // the listener themselves and return.
            if (notificationListener != null && vo != null && notifType != null)
                notificationListener.onItemClick(notifType, vo, v, null);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int vId = v.getId();
        // The tag must be a DecoratedFeed or null here; unlike onClick there is no type check
        // before the cast.
        DecoratedFeed vo = (DecoratedFeed) v.getTag();
        if (vId == R.id.avatar) {
            if (notificationListener != null)
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, vo, v, null);
        } else if (vId == R.id.layout_info_container
                || vId == R.id.tv_talk_content_flex
                || vId == R.id.layout_audio_content
                || vId == R.id.tv_reply_title
                || vId == R.id.iv_reply_base_object_pic_src
                || vId == R.id.iv_position_base
                || vId == R.id.iv_pic_src
                || vId == R.id.layout_flow_attachment
                || vId == R.id.iv_position_reply) {
            if (notificationListener != null)
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, vo, v, null);
        }
        // The long press is always consumed, even for unmatched ids or when no listener is set, so
        // a plain click never follows it.
        return true;
    }

    /**
     * Matching is by identity, not equals, so the argument must be the very instance held by the
     * adapter. Returns null when the feed is last or not found; the scan is linear in the item
     * count.
     */
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        for (int i = 0; i < getCount(); i++) {
            if (feed == getItem(i)) {
                if (i == getCount() - 1) {
                    return null;
                }
                return getItem(i + 1);
            }
        }
        return null;
    }

    /**
     * Every type other than CHAT clears the filter by passing an empty constraint, which isMatched
     * treats as matching all feeds.
     */
    public void filter(FilterType type) {
        switch (type) {
            case CHAT:
                super.filter(FILTER_CHAT);
                break;
            default:
                super.filter("");
                break;
        }
    }

    @Override
    public boolean isMatched(DecoratedFeed feed, String constraint) {
        // The constraint must be non-null; any value other than the chat filter keeps every feed.
        if (constraint.equals(FILTER_CHAT)) {
            return feed.isChatFeed();
        }
        return true;
    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }


    /**
     * Bitmaps are recycled and nulled so that nothing can draw from a recycled bitmap after
     * cleanup; calling this twice is harmless because each field is null-checked.
     */
    public void cleanup() {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }

        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        if (avatarBitmap2 != null) {
            avatarBitmap2.recycle();
            avatarBitmap2 = null;
        }

        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }

        // Pending tasks are cancelled with interruption allowed. The map is set to null only when
        // it held tasks, so after cleanup it may be null and must not be used.
        if (asyncTasks != null && !asyncTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : asyncTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            asyncTasks = null;
        }

        // Drawables are only dropped here, not recycled.
        avatarDrawable = null;
        avatarDrawable2 = null;
        audioDrawable2 = null;
        audioDrawable = null;
        indicatorDrawable2 = null;
        indicatorDrawable = null;
        statusDrawable2 = null;
        statusDrawable = null;
        contactDrawable = null;
        drawableR = null;
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        // Nothing is refreshed when read status is off. The status must carry a non-null member,
        // and the watched member's id must be non-null.
        if (!isReadStatusEnabled()) {
            return;
        }
        // refresh only when the watched member enters the binder
        if (member != null && member.getId().equals(status.member.getId())) {
            notifyDataSetChanged();
        }
    }

    enum ReferenceKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public static enum ChatListViewAdapterNotificationType {
        AUDIO,
        AVATAR,
        AVATAR_LONG, // long press
        VIDEO,
        PAGE,
        EDIT_PAGE,
        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,
        TODO,
        TODO_ACTIVITIES,
        NOTE,
        CONTAINER_LONG, // long press
        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,
        PLAY_MEET_RECORDING,
        JOIN_MEET,
        ALL_PINNED_ITEMS,
        CANCEL_UPLOADING,
        MXBUTTON,
        SIGN,
        FLOW,
        FLOW_SHOW_KEYBOARD,
        FLOW_ATTACHMENT,
        TODO_ATTACHMENT,
        FLOW_BASE_OBJECT_PAGE,
        SAVE_CONTACT,
        SHOW_CONTACT_DETAILS,
        INITIATE_AUDIO_CALL,
    }


    public static class ViewHolder {

        public ViewGroup itemView;
        public MXAvatarImageView vcfAvatar;
        public ImageView favorite;
        public TextView title;
        public TextView vcfName;
        public TextView saveContact;
        public ImageView dueDateIv;
        public ImageView checklistIv;
        public ImageView assignIv;
        public ImageView priorityIv;
        public TextView todoTitle;
        public BrandingStateImageView todoCheckbox;
        public TextView tvDescription;
        public TextView replyTitle;
        public TextView tvAddMembers;
        public TextView meetScheduledTime;
        public TextView meetRepeat;
        public TextView meetRecordTv;
        public ViewGroup meetSubInfoContainer;
        public TextView tvMembersCount;
        public TextView meetCancelInfo;
        public View[] dividers;

        //file
        public TextView attachmentName;
        public TextView attachmentDeleteTv;
        //audio
        public ImageView playButton;
        public ProgressBar pbAudioProgress;
        public LinearLayout audioContainer;
        //image
        public ImageView pic;
        public ProgressBar pbUploading;
        public ImageView pageIndicator;
        public TextView pageCountTv;
        public ViewGroup contentContainer;
        public NameAndTimeTextView mNameAndTimeTextView;

        public Space space;
        public TextView weblinkUrl;
        //video
        public ImageView ivPlay;
        public TextView tvMediaLen;
        public FlexibleRichTextView flexibleRichTextView;
        public TextView text;
        public TextView subtext;
        public ProgressBar pbSending;
        public ProgressBar pbLoading;
        public TextView timestamp;
        public TextView tvBinderTopic;
        public ImageView picSmall;
        public LinearLayout assignContainer;
        public BrandingStateImageView attachmentIndicator;
        public ImageView externalIndicator;
        public ViewGroup layoutInfoHolder;
        public BrandingTextView updateLatestVersion;

        //note
        public ImageView note;
        public TextView reKeyTitle;
        public TextView objectOwner;
        public View reContainer;
        public TextView replyComment;
        public PositionCommentPreview positionCommentPreview;
        public TextView tvPinTitle;
        public ImageView share;
        public TextView tvPinSubtitle;
        public LinearLayout pinContainer;
        public ViewGroup picContainer;
        public TextView tvPinContent;
        public ViewGroup joinContainer;
        public ViewGroup meetContainer;
        public ViewGroup attachmentContainer;
        public TextView tvAllPinnedItems;
        public BrandingStateImageView emailIndicator;
        public ViewGroup pinAudioContainer;
        public TextView extraInfo1;
        public ImageView ivReadStatus;
        public ViewGroup pinPicContainer;
        public ViewGroup playContainer;
        public LinearLayout tranCardsLayout;
        public TextView transactionStepInfo1;
        public TextView tranExpiryDateTv;
        public TransactionProgressView transactionProgressView;
        public TextView transactionStepInfo2;
        public ImageView tranProgressIv;
        public VoiceFeedHolder voiceCommentHolder;
        public View lineView;
        public TransactionStatusView2 transactionStatusView;
        public View missedCallContainer;
        public TextView missedCallText;
        public ImageView cancelButton;
        public Button reviewButton;

        public MXAvatarImageView avatar;
        public BrandingStateButton actionButton;

        /**
         * Only the picture and avatar images are released; other image views in the holder keep
         * their content.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }


    public static interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed vo, View v, Object extra);

        void onProgressbarUpdate(ProgressBar progressBar, TextView timeText, boolean show);
    }

    public enum FilterType {
        NONE,
        CHAT
    }
}
