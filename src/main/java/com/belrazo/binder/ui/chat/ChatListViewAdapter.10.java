package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {


    private int otherBubbleColor = 0;
    private int defaultTextColor = 0;
    private int commentColor = 0;
    private int myDeletedColor = 0;
    private int otherDeletedColor = 0;
    private int highlightColor2 = 0;
    private int headerPosition = 0;
    private int lastReadPosition = 0;
    private BitmapDrawable audioDrawable;
    private Bitmap avatarBitmap2;
    private Bitmap secondBitmap;
    private BitmapDrawable secondDrawable;
    private ColorFilter colorFilter;
    protected BinderChatProvider mDataProvider;
    private BinderMember checkMember;
    private Context context;
    private List<Boolean> checkedFlags;
    private ChatListViewAdapterNotification notificationListener;
    private ChatConfig chatConfig;

    public interface ChatListViewAdapterNotification {
        public void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View v, Object args);

        public void onProgressbarUpdate(ProgressBar bar, TextView tv, boolean isShow);
    }


    /*
     * check read status
     */
    private void updateReadStatus(ViewHolder holder, DecoratedFeed decoratedFeed) {
        if (!isReadStatusEnabled()) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderObject binder = feed.getBinderObject();
        if (binder == null) {
            return;
        }

        // Read receipts are drawn only on the current user's own messages.
        if (decoratedFeed.isMyself()) {
            List<BinderMember> members = binder.getMembers();
            if (members != null && members.size() > 0) {
                //set default check member
                for (BinderMember binderMember : members) {
                    if (!binderMember.isMyself()) {
                        checkMember = binderMember;
                        break;
                    }
                }
                // keep the member who accessed the binder earliest
                for (BinderMember binderMember : members) {
                    // Keeps the non-self member with the smallest accessed time. The receipt turns
                    // branded only once even the slowest member has opened the binder after this
                    // feed was created.
                    if (!binderMember.isMyself() && checkMember.getAccessedTime() > binderMember.getAccessedTime()) {
                        checkMember = binderMember;
                    }
                }
            }
            if (checkMember == null) {
                return;
            }
            if (holder.ivReadStatus != null) {
                holder.ivReadStatus.setVisibility(View.VISIBLE);
                holder.ivReadStatus.setImageResource(R.drawable.unread_status);
                if (checkMember.getAccessedTime() > feed.getCreatedTime()) {
                    holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    // Multiplying by 0xFF000000 zeroes the RGB channels, so the icon becomes solid
                    // mxGrey60 whatever its own colours are.
                    ColorFilter colorFilter = new LightingColorFilter(
                            0xFF000000, ApplicationDelegate.getColor(R.color.mxGrey60));
                    holder.ivReadStatus.setColorFilter(colorFilter);
                }
            }
        }
    }

    private boolean isReadStatusEnabled() {
        boolean enableStatus = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        // A ChatConfig, when set, overrides the feature flag entirely.
        if (chatConfig != null) {
            enableStatus = chatConfig.isReadReceiptEnabled();
        }
        return enableStatus;
    }

    private static boolean isOneOnOneMeet(DecoratedFeed decoratedFeed) {
        if (decoratedFeed.getFeedType() != 30) {
            return false;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        if (feed != null && feed.getMeet() != null) {
            UserBinder meet = feed.getMeet();
            if (meet.isUCMeet()) {
                return true;
            }
            InnerBinder innerBinder = meet.getInnerBinder();
            if (innerBinder == null) {
                return false;
            }
            List<?> members = innerBinder.getMembers();
            if (members == null) {
                return false;
            }
            // unscheduled meet between two members
            return members.size() == 2 && meet.getScheduledStartTime() == 0L;
        }
        return false;
    }

    private void showUnsupportedMessage(ViewHolder holder) {
        FlexibleRichTextView richTextView = holder.flexibleRichTextView;
        if (richTextView != null) {
            richTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Colours are recomputed on every data change. mDataProvider must be set before the first
        // notify.
        if (mDataProvider.isExternal()) {
            defaultTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            defaultTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);

        }
        // A non-zero highlightColor2 or commentColor overrides the defaults. 0 means not set.
        if (highlightColor2 != 0) {
            defaultTextColor = highlightColor2;
        }
        if (commentColor != 0) {
            otherBubbleColor = commentColor;
        }
    }

    public void registerNotification(ChatListViewAdapterNotification notification) {
        this.notificationListener = notification;
    }

    public void unregisterNotification() {
        this.notificationListener = null;
    }

    /**
     * Rebuilds the flags from scratch, so it must be run again after the list contents change.
     */
    public void updateTimeStamp() {
        checkedFlags.clear();
        if (getCount() > 0) {
            BinderFeed nextFeed;
            // Stays at Long.MAX_VALUE when the last item has no original feed.
            long nextTime = Long.MAX_VALUE;
            nextFeed = getItem(getCount() - 1).getOriginalFeed();
            if (nextFeed  != null) {
                nextTime = nextFeed.getTimestamp();
            }

            // Walks from the second-to-last item back to the first. Each flag is pushed to the
            // front, so the list stays in ascending item order.
            int i = getCount() - 2;
            while (i >= 0) {
                BinderFeed feed = null;
                DecoratedFeed decoratedFeed = getItem(i);
                if (decoratedFeed != null) {
                    feed = decoratedFeed.getOriginalFeed();
                }

                boolean checked = false;

                // Types 16 and 14 are always flagged. Items with no feed never are.
                if (feed == null || decoratedFeed == null) {
                    checked = false;
                } else if (decoratedFeed.getFeedType() == 16) {
                    checked = true;
                } else if (decoratedFeed.getFeedType() == 14) {
                    checked = true;
                } else {
                    // Compares against the nearest later item that started a new day, not simply
                    // the next item. nextTime moves only when the day changes.
                    long now = feed.getTimestamp();
                    if(!DateFormatUtil.isSameDay(nextTime, now)) {
                        checked = true;
                        nextTime = now;
                    }
                }
                checkedFlags.add(0, checked);
                i--;
            }
            // The leading true makes the list hold getCount() entries, with entry k + 1 holding
            // the result for item k. For 3 items the list is [true, f0, f1].
            checkedFlags.add(0, true);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        DecoratedFeed decoratedFeed = getItem(position);
        if (decoratedFeed == null) {
            // No item maps to -1, outside the 0..63 range counted by getViewTypeCount.
            return -1;
        }
        // Side 0 is the own-message layout and 1 the other-member layout. Type 16 and one-on-one
        // meets always take side 0, whoever sent them.
        int left = 0;
        if (decoratedFeed.getFeedType() == 16) {
            left = 0;
        } else if (decoratedFeed.getFeedType() == 30) {
            if (isOneOnOneMeet(decoratedFeed)) {
                left = 0;
            } else {
                left = 1;
            }
        } else if (decoratedFeed.isMyself()) {
            left = 0;
        } else {
            left = 1;
        }
        // Packs the feed type and side into one id as type * 2 + side, e.g. type 7 from another
        // member gives 15. getViewTypeCount returns 64, so feed types must stay within 0..31; type
        // 31 from another member is the highest id, 63.
        return decoratedFeed.getFeedType() * 2 + left;
    }

    @Override
    public int getViewTypeCount() {
        //有多少种View
        return 64;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The view is expected to carry its ViewHolder under tag_key_2 and, optionally, its bubble
        // GradientDrawable under tag_key_1.
        ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder)view.getTag(R.id.tag_key_2);
        GradientDrawable bubbleBg = (GradientDrawable)view.getTag(R.id.tag_key_1);
        DecoratedFeed decoratedFeed = getItem(position);
        BinderFeed feed;

        if (decoratedFeed == null) {
            return;
        } else {
            feed = decoratedFeed.getOriginalFeed();
        }

        // Each clickable sub-view carries the feed it shows, so shared click handlers can recover
        // it. Recycled views get the new feed here.
        if (holder.pic != null) {
            holder.pic.setTag(decoratedFeed);
        }
        if (holder.ivPlay != null) {
            holder.ivPlay.setTag(decoratedFeed);
        }
        if (holder.layoutInfoHolder != null) {
            holder.layoutInfoHolder.setTag(decoratedFeed);
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setTag(decoratedFeed);
        }
        if (holder.text != null) {
            holder.text.setTag(decoratedFeed);
        }
        if (holder.contentContainer != null) {
            holder.contentContainer.setTag(decoratedFeed);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setTag(decoratedFeed);
        }
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setTag(decoratedFeed);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setTag(decoratedFeed);
        }
        if (holder.pageIndicator != null) {
            holder.pageIndicator.setTag(decoratedFeed);
        }
        if (holder.tvAddMembers != null) {
            holder.tvAddMembers.setTag(decoratedFeed);
        }
        if (holder.pbUploading != null) {
            holder.pbUploading.setTag(decoratedFeed);
        }
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setTag(decoratedFeed);
        }
        if (holder.missedCallContainer != null) {
            holder.missedCallContainer.setTag(decoratedFeed);
        }
        bindTimestamp(holder, position, feed);
        bindAvatar(holder, decoratedFeed);
        updateExternalIndicator(holder, decoratedFeed);
        bindSenderNameAndTime(holder, decoratedFeed);

        updateReadStatus(holder, decoratedFeed);
        updateFavorite(holder, decoratedFeed);
        //update content layout
        boolean needUpdate = false;

        // needUpdate marks types whose content area also gets the bubble's top corner rounding.
        // Types without a case show the unsupported-version text.
        switch (decoratedFeed.getFeedType()) {
            case 0:
                updateContentLayout(holder, decoratedFeed);
                break;
            case 1:
                bindRichText(holder, decoratedFeed);
                break;
            case 2:
                hideOptionalViews(holder, decoratedFeed);
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindSpannedText(holder, decoratedFeed, context);
                break;
            case 5:
                bindFileTitle(holder, decoratedFeed, context);
                needUpdate = true;
                break;
            case 6:
                bindBookmarkFeed(holder, decoratedFeed, context);
                break;
            case 7:
                bindAudioFeed(holder, decoratedFeed, context);
                needUpdate = true;
                break;

            case 9:
                bindMeetFeed(holder, decoratedFeed, context);
                break;
            case 8:
            case 12:
                bindUploadingFeed(holder, decoratedFeed, context);
                //need update round conner
                needUpdate = true;
                break;
            case 10:
                bindEmail(holder, decoratedFeed, context);
                needUpdate = true;
                break;
            case 11:
                bindTodo(holder, decoratedFeed, context);
                break;

            case 14:
                bindBinderHeader(holder, decoratedFeed);
                break;
            case 15:
                bindEventFeed(holder, decoratedFeed);
                break;
            case 17:
                setFeedPin2(holder, decoratedFeed, context);
                break;
            case 18:
                bindTextFeed(holder, decoratedFeed, context);
                break;
            case 19:
                prepareFeed(holder, decoratedFeed);
                break;
            case 22:
                bindUpdatedNote(holder, decoratedFeed);
                break;
            case 24:
                bindAttachmentFeed(holder, decoratedFeed, context);
                break;
            case 25:
                bindTodoFeed(holder, decoratedFeed, context);
                break;
            case 26:
                bindSignatureFile(holder, decoratedFeed);
                break;
            case 27:
                bindLineFeed(holder, decoratedFeed, context);
                break;
            case 28:
                needUpdate = true;
                bindVcfContact(holder, decoratedFeed, context);
                break;
            case 29:
                bindTransactionFeed(holder, decoratedFeed, context);
                break;
            case 30:
                bindMissedCall(holder, decoratedFeed);
                break;
            case 31:
                updateTransactionFeed(holder, decoratedFeed);
                break;
            default:
                showUnsupportedMessage(holder);
                break;
        }


        // getDimension returns pixels, already scaled for the screen density.
        float roundConner = this.context.getResources().getDimension(R.dimen.chat_bubble_radius);
        // top and bottom end up as the top-left and top-right radii of the picture area. For own
        // messages top is always set and bottom only when first in the group. For others it is the
        // reverse.
        float top = 0;
        float bottom = 0;
        float[] r = null;
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left. Own
        // bubbles square off the right side and other members' the left side, depending on where
        // the item sits in its group.
        if (bubbleBg != null) {
            if (decoratedFeed.isMyself()) {
                bubbleBg.setColor(defaultTextColor);
                if (isFirstInGroup(position) && !isGroupEnd(position)) {
                    top = roundConner;
                    bottom = roundConner;
                    // First item of a group that continues: only the bottom-right corner is
                    // square.
                    r = new float[]{roundConner, roundConner, roundConner, roundConner, 0, 0, roundConner, roundConner};
                } else if (!isFirstInGroup(position) && !isGroupEnd(position)) {
                    top = roundConner;
                    // Middle item: top-right and bottom-right are square.
                    r = new float[]{roundConner, roundConner, 0, 0, 0, 0, roundConner, roundConner};
                } else if (!isFirstInGroup(position) && isGroupEnd(position)) {
                    top = roundConner;
                    // Last item of a multi-item group: only top-right is square.
                    r = new float[]{roundConner, roundConner, 0, 0, roundConner, roundConner, roundConner, roundConner};
                } else {
                    top = roundConner;
                    bottom = roundConner;
                    // Single-item group: shaped the same as the first item of a group.
                    r = new float[]{roundConner, roundConner, roundConner, roundConner, 0, 0, roundConner, roundConner};
                }
            } else {
                // Without a commentColor override, other members' bubbles keep the colour already
                // on the drawable.
                if (otherBubbleColor != 0) {
                    bubbleBg.setColor(otherBubbleColor);
                }
                if (isFirstInGroup(position) && !isGroupEnd(position)) {
                    bottom = roundConner;
                    top = roundConner;
                    r = new float[]{roundConner, roundConner, roundConner, roundConner, roundConner, roundConner, 0, 0};
                } else if (!isFirstInGroup(position) && !isGroupEnd(position)) {
                    bottom = roundConner;
                    r = new float[]{0, 0, roundConner, roundConner, roundConner, roundConner, 0, 0};
                } else if (!isFirstInGroup(position) && isGroupEnd(position)) {
                    bottom = roundConner;
                    r = new float[]{0, 0, roundConner, roundConner, roundConner, roundConner, roundConner, roundConner};
                } else {
                    bottom = roundConner;
                    top = roundConner;
                    r = new float[]{roundConner, roundConner, roundConner, roundConner, roundConner, roundConner, 0, 0};
                }
            }
            bubbleBg.setCornerRadii(r);
        }
        if (needUpdate) {
            if (holder.picContainer != null && holder.picContainer.getBackground() != null) {
                GradientDrawable picBg = ((GradientDrawable)holder.picContainer.getBackground());
                // The bottom corners stay square, and the top two match the bubble's top corners.
                picBg.setCornerRadii(new float[]{top, top, bottom, bottom, 0, 0, 0, 0});
            }

            if (holder.pic != null) {
                ((RoundImageView)holder.pic).setRadius(top, bottom, 0, 0);
            }
        }
        if (decoratedFeed.getFeedType() == 29
                && holder.title != null && holder.title.getBackground() != null) {
            Drawable background;
            // Type 29 gets a fresh branding-coloured drawable each bind, rounded the same way at
            // the top.
            GradientDrawable binderHeaderBg = new GradientDrawable();
            binderHeaderBg.setColor(OrgBranding.getInstance().getBrandingColor());
            binderHeaderBg.setCornerRadii(new float[]{top, top, bottom, bottom, 0, 0, 0, 0});
            background = binderHeaderBg;

            holder.title.setBackgroundDrawable(background);
        }
    }

}
