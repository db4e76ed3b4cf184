package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.List;

/**
 * Chat list adapter that binds DecoratedFeed rows and routes avatar and read-status taps to the
 * adapter's own click handlers. Icon drawables are cached per side (mine/other) and shared by
 * every row that shows them.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {
    private final static String TAG = ChatListViewAdapter.class.getSimpleName();
    private Context context;
    private ChatListViewAdapterNotification notificationListener;
    private List<Boolean> checkedFlags;

    private ChatConfig chatConfig;

    /**
     * A color of 0 means unset: createFeedIconSpan skips tinting when the chosen color is 0, so
     * the badge keeps whatever filter it already had.
     */
    private int myTextColor = 0;
    private int otherTextColor = 0;
    private int myTitleColor = 0;
    private int myTextColor2 = 0;
    private int myLinkColor = 0;
    private int otherTitleColor = 0;
    private int otherTextColor2 = 0;
    private int plainTextColor = 0;

    /**
     * Created lazily by createFeedIconSpan, one instance per icon kind and side. Because each
     * instance is shared, re-tinting it recolors every span that already holds it.
     */
    private BitmapDrawable otherQuoteDrawable;
    private BitmapDrawable myQuoteDrawable;
    private BitmapDrawable otherFileDrawable;
    private BitmapDrawable myFileDrawable;
    private BitmapDrawable otherMeetDrawable;
    private BitmapDrawable myMeetDrawable;
    private BitmapDrawable otherTodoDrawable;
    private BitmapDrawable myTodoDrawable;
    private BitmapDrawable otherTransactionDrawable;
    private BitmapDrawable myTransactionDrawable;

    /**
     * Receives row actions. For email attachments, data is the attachment's index as an Integer
     * and anchorView is null.
     */
    public interface ChatListViewAdapterNotification {

        public void onItemClick(
                ChatListViewAdapterNotificationType chatListViewAdapterNotificationType,
                DecoratedFeed decoratedFeed,
                View anchorView, Object data);

        public void onProgressbarUpdate(ProgressBar progressBar, TextView textView, boolean isForImage);
    }

    /**
     * Views are reset first because the holder is recycled and may still show the previous row's
     * contact. A VCard already cached on the feed is reused; otherwise the resource is downloaded,
     * and the feed is expected to carry a resource.
     */
    private void bindVcfContact(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.vcfName != null) {
            holder.vcfName.setText("");
            holder.vcfName.setVisibility(View.GONE);
        }
        if (holder.vcfAvatar != null) {
            holder.vcfAvatar.setVisibility(View.GONE);
        }
        if (holder.saveContact != null) {
            holder.saveContact.setTag(feed);
        }

        VCard vcard = feed.getContactVCard();
        if (vcard != null) {
            setVcfInfo(holder, feed, vcard);
            if (holder.saveContact != null) {
                // Stored under a second tag key so the save-contact handler gets both the feed
                // (plain tag) and the parsed card.
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
            return;
        }

        BinderResource resource = feed.getOriginalFeed().getResource();
        resource.download(new ContactDownloadListener(this, resource, feed, holder));
    }

    /**
     * A null card or any exception while reading it turns the row into a plain-file row (mType 8)
     * and refreshes the list. That change is posted to vcfName's thread, so nothing happens if
     * vcfName is absent.
     */
    private void setVcfInfo(ViewHolder holder, DecoratedFeed feed, VCard vCard) {
        if (vCard == null) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        // fall back to showing the entry as a plain file
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }

        try {
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, vCard);
            }
            // Cached so the next bind of this feed skips the download.
            feed.setContactVCard(vCard);
            String fullName = "";
            String familyName = "";
            String firstName = "";

            FormattedName nickName = vCard.getFormattedName();
            if (nickName != null) {
                fullName = nickName.getValue();
            }

            StructuredName structuredName = vCard.getStructuredName();
            if (structuredName != null) {
                firstName = structuredName.getGiven();
                familyName = structuredName.getFamily();
            }

            List<Photo> photoList = vCard.getPhotos();
            if (photoList != null && !photoList.isEmpty()) {
                // Only the first photo is used. Initials come from the structured given and family
                // names, not from the formatted name shown as text.
                byte[] imageData = photoList.get(0).getData();
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setImageByte(imageData, UserNameUtil.getInitials(firstName, familyName));
                }
            } else {
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setAvatarPicture(null, UserNameUtil.getInitials(firstName, familyName));
                }
            }

            if (holder.vcfName != null) {
                holder.vcfName.setText(fullName);
                holder.vcfName.setVisibility(View.VISIBLE);
            }

            if (holder.pbLoading != null) {
                holder.pbLoading.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        // fall back to showing the entry as a plain file
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }

    /**
     * A null item leaves the bookmark icon as it was.
     */
    private void updateFavorite(ViewHolder holder, DecoratedFeed item) {
        if (item == null) {
            return;
        }
        if (holder.favorite != null) {
            holder.favorite.setVisibility(item.getOriginalFeed().isFavorite() ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews(ViewHolder holder, View convertView) {
        holder.externalIndicator = (ImageView) convertView.findViewById(R.id.external_indicator);
        holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_chat_sending);
        holder.contentContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        // Gives the avatar a 2-unit white border. Clicks go to this adapter's onClick and
        // onLongClick.
        if (holder.avatar != null) {
            ((MXAvatarImageView) holder.avatar).setBorder(2, getContext().getResources().getColor(R.color.white));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }
        holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
        holder.mNameAndTimeTextView = (NameAndTimeTextView) convertView.findViewById(R.id.tv_actor_name);
        holder.ivReadStatus = (ImageView) convertView.findViewById(R.id.iv_read_status);
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setOnClickListener(this);
        }
        holder.favorite = (ImageView) convertView.findViewById(R.id.iv_chat_bookmark);
    }

    private void initTaskViews(DecoratedFeed feed, ViewHolder holder, View convertView) {
        holder.priorityIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_checklist);
        applyIconColorFilter(feed, holder);
    }

    /**
     * Only runs when there is at least one attachment. Old attachment views are cleared first so
     * rebinding does not stack duplicates. The first divider is shown only after the list is
     * built.
     */
    private void showEmailAttachments(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        List<BinderResource> btResources = (List<BinderResource>) binderFeed.getEmailAttachments();
        if (btResources != null && btResources.size() > 0) {
            clearAttachments(holder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < btResources.size(); i++) {
                addAttachmentView((ViewGroup) holder.attachmentContainer, btResources.get(i), feed, i);
            }
            // When there are no attachments, nothing is cleared and the row keeps its previous
            // attachment views.
            if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
                holder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    private void clearAttachments(ViewHolder holder) {
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }

        if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
            holder.dividers[0].setVisibility(View.GONE);
        }
    }

    /**
     * The row layout depends on whether the feed is the user's own. index is captured by both
     * listeners, so it must match the attachment's position in getEmailAttachments().
     */
    private void addAttachmentView(ViewGroup parent, BinderResource resource, DecoratedFeed feed, int index) {
        View attachmentView;
        if (feed.isMyself()) {
            attachmentView = View.inflate(parent.getContext(), R.layout.row_attachment_to, null);
        } else {
            attachmentView = View.inflate(parent.getContext(), R.layout.row_attachment_from, null);
        }
        if (attachmentView != null) {
            TextView attachmentName = (TextView) attachmentView.findViewById(R.id.tv_attachment_name);
            if (attachmentName != null) {
                attachmentName.setText(resource.getName());
                attachmentName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyResourceOpen(feed, index);
                    }
                });
            }

            ImageView shareView = (ImageView) attachmentView.findViewById(R.id.iv_attachment_share);
            if (shareView != null) {
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyResourceShare(feed, index);
                    }
                });

                // Share is shown only when branding allows it and, if a ChatConfig is set, file
                // sharing is also enabled there. Without a ChatConfig, branding alone decides.
                boolean hasShare = Branding.getInstance().hasShareOption();
                if (this.chatConfig != null) {
                    hasShare = hasShare && this.chatConfig.isShareFileEnabled();
                }

                if (!hasShare) {
                    shareView.setVisibility(View.GONE);
                }
            }
            parent.addView(attachmentView);
            notifyDataSetChanged();
        }
    }

    private void notifyResourceShare(DecoratedFeed feed, Integer index) {
        if (notificationListener != null) {
            if (feed != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE,
                        feed, null, index);
            }
        }
    }

    private void notifyResourceOpen(DecoratedFeed feed, Integer index) {
        if (notificationListener != null) {
            if (feed != null) {
                notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE,
                        feed, null, index);
            }
        }
    }

    /**
     * Returns false only when the next row has the same actor id and is not checked. The last row
     * always ends a group, and checkedFlags must have at least getCount() entries.
     */
    private boolean isGroupEnd(int position) {
        if (position < getCount() - 1) {
            BinderFeed currFeed = getItem(position + 1).getOriginalFeed();
            BinderFeed currUserFeed = getItem(position).getOriginalFeed();
            // these feed types always break a group
            switch (getItem(position + 1).getFeedType()) {
                case 20:
                case 21:
                case 3:
                case 30:
                    return true;
            }
            if (TextUtils.equals(currFeed.getActor().getUserId(), currUserFeed.getActor().getUserId())
                    && !checkedFlags.get(position + 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Positions 0 and 1, and any position at or past getCount(), always count as first in group.
     * This method checks the current row's checked flag, while isGroupEnd checks the next row's.
     */
    private boolean isFirstInGroup(int position) {
        if (position > 1 && position < getCount()) {
            BinderFeed currFeed = getItem(position - 1).getOriginalFeed();
            BinderFeed currUserFeed = getItem(position).getOriginalFeed();
            // these feed types always break a group
            switch (getItem(position - 1).getFeedType()) {
                case 20:
                case 21:
                case 3:
                case 30:
                    return true;
            }
            if (TextUtils.equals(currFeed.getActor().getUserId(), currUserFeed.getActor().getUserId())
                    && !checkedFlags.get(position)) {
                return false;
            }
        }
        return true;
    }

    enum ChatIconType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Picks the tint from the feed type and sender, then returns an ImageSpan around a badge.
     * QUOTE uses align 0 (ALIGN_BOTTOM) and the rest use 1 (ALIGN_BASELINE).
     */
    private ImageSpan createFeedIconSpan(DecoratedFeed item, ChatIconType iconType) {
        int color;
        switch (item.getFeedType()) {
            case 3:
            case 20:
            case 21:
            case 23:
                color = plainTextColor;
                break;

            case 2:
            case 24:
            case 25:
                if (iconType == ChatIconType.QUOTE) {
                    color = item.isMyself() ? myTextColor2 : otherTextColor2;
                } else {
                    color = item.isMyself() ? myTitleColor : otherTitleColor;
                }
                break;
            default:
                color = item.isMyself() ? myTitleColor : otherTitleColor;
        }

        BitmapDrawable icon = null;
        int align = 1;
        switch (iconType) {
            case QUOTE:
                align = 0;
                if (item.isMyself()) {
                    if (myQuoteDrawable == null) {
                        myQuoteDrawable = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    if (color != 0) {
                        // LightingColorFilter(mul, add) with mul 0xFF000000 zeroes the source RGB
                        // and then adds color's RGB, keeping alpha. The badge becomes a flat
                        // silhouette in that color; for example, with color 0xFF3366CC, a pixel
                        // (200,100,50) becomes (0x33,0x66,0xCC).
                        myQuoteDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = myQuoteDrawable;
                } else {
                    if (otherQuoteDrawable == null) {
                        otherQuoteDrawable = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    if (color != 0) {
                        otherQuoteDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = otherQuoteDrawable;
                }
                break;
            case FILE: {
                BinderFeed feed = item.getOriginalFeed();
                SignatureFile sigFile = feed.getSignatureFile();
                // A type-1200 file with sign status 30 that the user did not sign gets a fresh
                // drawable, so the branding filter never lands on the shared myFileDrawable or
                // otherFileDrawable.
                if (feed.getType() == 1200 && sigFile != null &&
                        sigFile.getSignStatus() == 30 && !feed.isSelfSigned()) {
                    // File signed by someone else: tint with the org branding color
                    icon = loadBadgeDrawable(R.drawable.ic_chat_file);
                    icon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                    break;
                } else if (item.isMyself()) {
                    if (myFileDrawable == null) {
                        myFileDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        myFileDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = myFileDrawable;
                } else {
                    if (otherFileDrawable == null) {
                        otherFileDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        otherFileDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = otherFileDrawable;
                }
                break;
            }
            case MEET:
                if (item.isMyself()) {
                    if (myMeetDrawable == null) {
                        myMeetDrawable = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        myMeetDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = myMeetDrawable;
                } else {
                    if (otherMeetDrawable == null) {
                        otherMeetDrawable = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        otherMeetDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = otherMeetDrawable;
                }
                break;
            case TODO:
                if (item.isMyself()) {
                    if (myTodoDrawable == null) {
                        myTodoDrawable = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        myTodoDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = myTodoDrawable;
                } else {
                    if (otherTodoDrawable == null) {
                        otherTodoDrawable = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        otherTodoDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = otherTodoDrawable;
                }
                break;
            case TRANSACTION:
                if (item.isMyself()) {
                    if (myTransactionDrawable == null) {
                        // Transactions reuse the file artwork but keep separate instances, so
                        // their tint does not change file badges.
                        myTransactionDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        myTransactionDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = myTransactionDrawable;
                } else {
                    if (otherTransactionDrawable == null) {
                        otherTransactionDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        otherTransactionDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    icon = otherTransactionDrawable;
                }
                break;
        }

        if (icon == null) {
            return null;
        }
        return (new ImageSpan(icon, align));
    }

    /**
     * Bounds must be set because ImageSpan sizes and draws from getBounds(), and unset bounds give
     * an invisible span. If decoding fails, the intrinsic size can be -1, so it is clamped to 0,
     * which gives an empty but valid badge.
     */
    private BitmapDrawable loadBadgeDrawable(int resId) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0) {
            w = 0;
        }
        if (h <= 0) {
            h = 0;
        }
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

}
