/*
 * Turns a list of DecoratedFeed chat items into Android row views, with a separate layout for each
 * feed kind and for whether the current user sent the item. newView inflates the row, stores a
 * ViewHolder and the bubble's GradientDrawable in the view tags, and wires this adapter as click
 * and long-click listener. bindView reads them back, binds the parts every row shares, dispatches
 * on getFeedType to one bind method, and then rounds the bubble corners by message grouping.
 * Colours come from the chat configuration found through the binder id, with 0 meaning unset
 * throughout. checkedFlags, rebuilt by updateTimeStamp, must match the current item positions,
 * because bindTimestamp and the grouping checks index into it; taps become
 * ChatListViewAdapterNotificationType events sent to the registered listener.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.cards.CardsFactory;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;
import org.parceler.Parcels;

/**
 * Adapter for chat rows built from DecoratedFeed items. Most colours depend on isMyself(), which
 * picks the "my" set of colours or the "other" set.
 *
 * This code will show the chat feed.
 *
 * Chat list adapter that binds DecoratedFeed rows and routes avatar and read-status taps to the
 * adapter's own click handlers. Icon drawables are cached per side (mine/other) and shared by
 * every row that shows them.
 *
 * Row factory for the chat list. The adapter is its own click and long-click listener, so taps on
 * any registered child land in this adapter's onClick and onLongClick.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
                                 implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Tag passed to every Log call in this adapter, taken from the simple class name.
     */
    private final static String TAG = ChatListViewAdapter.class.getSimpleName();

    /**
     * Built once when the class is loaded, so it holds the grey value resolved at that time.
     * bindMeetFeed reuses this single instance for the meet topic of types 804 and 801 when no
     * span colour is configured.
     */
    private static final ForegroundColorSpan greyColorSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60));

    public static Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));

    /**
     * The marker is nine characters long. The span builders below write the same marker as a
     * literal and replace it on screen with an ImageSpan, which is why their span end is the
     * marker start plus 9.
     */
    public static final String ICON_TAG = "[ICONTAG]";

    /**
     * Holds one Boolean per list position and is rebuilt by updateTimeStamp; true means a date
     * header is shown above that row. bindTimestamp reads it to show the header. isGroupEnd and
     * isFirstInGroup treat a flagged row as the start of a new message group, so a day change
     * always splits a group.
     */
    private List<Boolean> checkedFlags;

    /**
     * All colors start as TRANSPARENT, which is 0. setFlowAttachment treats 0 as "not configured"
     * and falls back to a default, so a color of exactly 0 can never be applied there.
     *
     * All color fields use 0 to mean not set, and the bind methods swap in a resource or branding
     * color when they read 0. Because of this, a fully transparent black can never be used as a
     * configured color.
     *
     * A value of 0 means "not configured" throughout binding. A colour that is literally 0 (fully
     * transparent) therefore cannot be chosen and falls back to the defaults.
     *
     * A colour of 0 means no colour is set. The apply methods then leave the view's current colour
     * alone, and the bind methods fall back to grey resources.
     *
     * A color of 0 means unset: createFeedIconSpan skips tinting when the chosen color is 0, so
     * the badge keeps whatever filter it already had.
     */
    private int defaultTextColor = 0;
    /**
     * Bubble colour for rows from other members. Only notifyDataSetChanged sets it, copying
     * commentColor when that is non-zero. While it is 0, bindView skips setColor and leaves the
     * layout's own background colour.
     */
    private int otherBubbleColor = 0;

    /**
     * Own-side colour set. initColors fills every slot from the outgoing text colour, so they hold
     * the same value unless the feature flag replaces the set. They stay separate because each
     * bind method reads a different slot for a different part, such as body text, titles, icon
     * badges or deleted attachments.
     */
    private int myTextColor = 0;
    private int myTitleColor = 0;
    private int myTextColor2 = 0;
    /**
     * Name colour for a deleted attachment on own rows. When it is 0, setFlowAttachment and
     * bindAttachment fall back to grey20.
     */
    private int myDeletedColor = 0;
    private int highlightColor = 0;
    /**
     * Holds the outgoing text colour too. applyTextColors uses it as the link colour on own rows,
     * and a value of 0 leaves the link colour from the layout.
     */
    private int lastReadPosition = 0;
    /**
     * Outgoing bubble background from the config. notifyDataSetChanged lets a non-zero value
     * override the provider-based default in defaultTextColor, which bindView paints on every own
     * bubble.
     */
    private int highlightColor2 = 0;
    /**
     * Body text colour for rows from other members. A non-zero value also builds
     * otherIconColorFilter for the status icons.
     */
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int otherTextColor2 = 0;
    private int otherDeletedColor = 0;

    private int headerPosition = 0;

    /**
     * Link colour for others' rows in applyTextColors; 0 keeps the layout's link colour.
     */
    private int incomingTextColor = 0;
    /**
     * Incoming bubble background from the config, which notifyDataSetChanged moves into
     * otherBubbleColor.
     */
    private int commentColor = 0;
    /**
     * System message colour from the config. It colours info rows, the date header, and the time
     * part of the name-and-time line. It also tints badge icons inside the info kinds 3, 20, 21
     * and 23.
     */
    private int plainTextColor = 0;

    /**
     * Sender name colour. It is applied only when the name is shown, which is on the first row of
     * a group from another member.
     */
    private int actorNameTextColor = 0;

    /**
     * Built in initColors only when the matching text colour is non-zero. applyIconColorFilter
     * returns early on null, so the due-date, checklist, assignee and priority icons then keep
     * their layout tint.
     */
    private ColorFilter myIconColorFilter;
    private ColorFilter otherIconColorFilter;

    private Bitmap bitmap2;

    /**
     * Background tasks keyed by string. cleanup cancels each one with interruption allowed and
     * then sets the map to null, so nothing may be put here after cleanup.
     */
    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();

    /**
     * Null until set. Every notification below checks it first, so no events are sent while it is
     * unset.
     *
     * Null means clicks are handled but not reported; the read status screen still opens.
     */
    private ChatListViewAdapterNotification notificationListener = null;

    /**
     * Source of the binder id, feed text, binder description and the public and external flags.
     * The constructor accepts null, but notifyDataSetChanged, bindSpannedText, bindTextFeed and
     * bindBinderHeader call it directly, so those paths need a provider.
     */
    protected BinderChatProvider mDataProvider = null;

    /**
     * Found through ActionListenerManager under the binder id and the key "ChatController". The
     * adapter reads only its chat config.
     */
    protected ChatControllerImpl mChatController = null;

    private BinderMember member;

    /**
     * Null when there is no provider or no registered controller. Every reader checks for null.
     * When present, it overrides the feature flag in isReadStatusEnabled and can hide the share
     * icon in addAttachmentView.
     */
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

    private Bitmap cachedBitmap;
    private BitmapDrawable secondaryDrawable;

    private int commonTextColor = 0;

    private int incomingTextColorF = 0;

    private BitmapDrawable bitmapDrawable;

    private int myLinkColor = 0;

    /**
     * Badge drawables made on first use by createFeedIconSpan, one per icon kind and per side. A
     * cached drawable is the same object in every span that shows it, so setting its colour filter
     * for one row changes that icon in all rows of the same side.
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

    private Bitmap secondBitmap;
    private BitmapDrawable secondDrawable;
    /**
     * Member whose access time decides the read mark on own rows. updateReadStatus picks it and
     * keeps it between calls, and onUserEnterBinder compares its id with the member who entered.
     */
    private BinderMember checkMember;

    /**
     * Constraint string that filter(CHAT) passes to the base filter. isMatched keeps only chat
     * feeds when it sees this string.
     */
    private static final String FILTER_CHAT = "chat";

    private Bitmap placeholderBitmap;
    private Bitmap thumbnailBitmap;
    private BitmapDrawable avatarDrawable2;
    private BitmapDrawable audioDrawable2;
    private BitmapDrawable indicatorDrawable;
    private BitmapDrawable indicatorDrawable2;
    private BitmapDrawable statusDrawable;
    private BitmapDrawable statusDrawable2;
    private BitmapDrawable drawableR;

    /**
     * Only QUOTE is passed to createFeedIconSpan in the binding shown here.
     *
     * Selects the icon that createFeedIconSpan draws into a title span; setFlowBaseBinder uses
     * MEET.
     */
    enum ChatIconType{
        /**
         * createFeedIconSpan maps each constant to a badge resource. TRANSACTION reuses the file
         * badge, so only its cache slot and tint differ from FILE.
         */
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * Contract with the hosting screen. onItemClick gets the event kind, the bound feed (null for
     * the add-members and pinned-list taps), the tapped view, and an extra whose meaning depends
     * on the event.
     */
    public interface ChatListViewAdapterNotification {

        public void onItemClick(
                ChatListViewAdapterNotificationType chatListViewAdapterNotificationType,
                DecoratedFeed decoratedFeed,
                View anchorView, Object data);

        public void onProgressbarUpdate(ProgressBar progressBar, TextView textView, boolean isForImage);
    }

    /**
     * Stores the provider and, when it is non-null, looks up the chat controller registered for
     * its binder id. With no provider or no controller, chatConfig stays null and initColors never
     * runs. Every colour then stays 0, the outgoing-colour feature flag is not applied, and bind
     * methods fall back to resource and branding colours.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context);
        this.context = context;
        this.mDataProvider = dataProvider;
        // Starts empty. bindTimestamp checks the size, so rows bound before the first
        // updateTimeStamp show no date header.
        this.checkedFlags = new ArrayList<>();

        if (dataProvider != null) {
            ActionListenerManager actionListenerManager = ActionListenerManager.getInstance();
            mChatController = (ChatControllerImpl) actionListenerManager.getObject(dataProvider.getBinderId(),
                    "ChatController");
            if (mChatController != null) {

                this.chatConfig = mChatController.getChatConfig();
                initColors();
            }
        }
    }

    /**
     * Copies config colours into the per-side fields, then lets a feature flag replace the
     * outgoing text set with a resource colour. The icon filters are built before the flag step,
     * so myIconColorFilter keeps the config colour even when the flag changes myTextColor.
     */
    private void initColors() {
        if (chatConfig != null) {
            this.actorNameTextColor = chatConfig.getChatActorNameTextColor();
            this.plainTextColor = chatConfig.getSystemMessageTextColor();

            // incoming chats bubble
            this.otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            otherTitleColor = chatConfig.getIncomingChatMessageTextColor();
            otherTextColor2 = chatConfig.getIncomingChatMessageTextColor();
            otherDeletedColor = chatConfig.getIncomingChatMessageTextColor();
            // headerPosition also takes the incoming text colour. It is read as the non-deleted
            // attachment and open-checkbox colour on others' rows.
            headerPosition = chatConfig.getIncomingChatMessageTextColor();
            chatConfig.getIncomingChatMessageTextColor();
            incomingTextColor = chatConfig.getIncomingChatMessageTextColor();
            commentColor = chatConfig.getIncomingChatMessageBackgroundColor();

            // outgoing chats bubble
            myTextColor = chatConfig.getOutgoingChatMessageTextColor();
            myTitleColor = chatConfig.getOutgoingChatMessageTextColor();
            myTextColor2 = chatConfig.getOutgoingChatMessageTextColor();
            myDeletedColor = chatConfig.getOutgoingChatMessageTextColor();
            highlightColor = chatConfig.getOutgoingChatMessageTextColor();
            chatConfig.getOutgoingChatMessageTextColor();
            lastReadPosition = chatConfig.getOutgoingChatMessageTextColor();
            highlightColor2 = chatConfig.getOutgoingChatMessageBackgroundColor();

            // A multiplier of 0xff000000 has zero in every colour channel, so LightingColorFilter
            // drops the icon's RGB and adds the chosen colour while alpha is left as it was.
            // Example: a half-transparent grey pixel with colour 0xFF1E88E5 becomes RGB 1E88E5 at
            // the same transparency, so the icon shape is kept and recoloured.
            if (myTextColor != 0) {
                this.myIconColorFilter = new LightingColorFilter(0xff000000, myTextColor);
            }
            if (otherTextColor != 0) {
                this.otherIconColorFilter = new LightingColorFilter(0xff000000, otherTextColor);
            }
        }

        // The check runs even when chatConfig is null, but only after the constructor found a
        // controller, because initColors is called only from there. The outgoing bubble colour
        // highlightColor2 is not touched here.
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

    /**
     * Binds row kind 31, a transaction quoted in the chat. It hides the optional parts, shows the
     * transaction logo and a 'Created by' line, and then writes a status line with the quote icon
     * whose text depends on the feed type. Types other than 1225, 1222 and 1227 get no status
     * line. Without a transaction, none of the three types fills the title or status.
     */
    private void updateTransactionFeed(ViewHolder holder, DecoratedFeed feed){
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        // The sending spinner stays visible while isServerFeed() is false and is hidden once it is
        // true.
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderTransaction transaction = binderFeed.getTransaction();

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String creatorName = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, creatorName));
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            // Drops the container background so the logo sits without the page frame that
            // bindFeedByType puts on the same container for other reply rows.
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
                    // The quote marker is 7 characters long and always at the start, so the icon
                    // span covers indices 0 to 7. Example: a status text "Submitted" gives
                    // "[QUOTE]Submitted", and the icon replaces the first 7 characters on screen.
                    String msg = "[QUOTE]" + statusStr;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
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
                    // When the status was updated and steps exist, every assignee is written as
                    // '@' plus the full name, and the names are joined by single spaces. Two steps
                    // for X and Y give "@X @Y", which fills the action-required string.
                    if(binderFeed.isTransactionStatusUpdated() && steps != null) {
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
                        // Leaves the switch here so the display-status text below does not replace
                        // the action-required line.
                        break;
                    }
                   // Without an updated step list, the server display status is used. optString
                   // returns an empty string when the "text" key is absent, so the line still
                   // appears with an empty status.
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
            // After the expired line is set, control falls into default, whose return ends the
            // method just as a break would.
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
            default:
                return;
        }
    }

    /**
     * Shows the title line even for an empty title and writes an empty string in that case, so a
     * reused row view never keeps the previous row's title.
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
     * Binds row kind 24, a reply tied to a flow or a related object. It hides every optional part
     * and puts the page frame back on the picture container. It then dispatches on the feed type
     * and, for type 102, on the flow's base object type. Each helper turns on only the parts it
     * fills, so an unlisted type leaves just this reset state.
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
            // Restores the page frame. setFlowBaseTransaction clears this background for
            // transaction bases, and a reused row view of this kind may come from such a row.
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
            case 102:
                BinderFlow flow = binderFeed.getFlow();
                if(flow == null){
                    // With no flow, the row keeps only the reset state above.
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
                // Type 260 binds only when it is a position comment reply; otherwise the row stays
                // in its reset state.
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
            // These four types fill only the attachment line; no reply title is written for them.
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

    /**
     * Shows the flow's own comment as the title and the flow comment as the quoted body.
     * bindFlowFeed pairs the same title with the attachment line instead.
     */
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
        if(TextUtils.isEmpty(title)) {return;}

        bindReplyTitle(feed, holder, title, binderFlow.isCompleted(), context);
    }


    /**
     * Only a comment base fills the title. A voice comment shows the 'audio' label in brackets,
     * and any other comment shows its raw text. Other base types write no title.
     */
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

    /**
     * Quotes the feed's own comment from getBinderComment, while bindFlowComment quotes
     * getFlowComment. Both then go through bindComment.
     */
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
     * A null comment leaves the parts as the caller reset them. A voice comment turns on the audio
     * block and refreshes its player state. A text comment gets the quote icon in front, an edit
     * tag when modified, and then link spans for email addresses, phone numbers and the app's web
     * links.
     */
    private void bindComment(ViewHolder holder, DecoratedFeed feed, BinderComment binderComment) {
        if (binderComment != null) {
            if (binderComment.hasMedia()) {
                if (holder.audioContainer != null) {
                    holder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (holder.voiceCommentHolder != null) {
                    holder.voiceCommentHolder.setNeedFixed(true);
                    holder.voiceCommentHolder.updateAudioState(feed);
                }
            } else {
                String content = BinderCommentUtil.getComment(binderComment);
                // Example: comment text "ok" becomes "[QUOTE]ok", and the icon span covers indices
                // 0 to 7, which is the marker itself.
                content = "[QUOTE]" + content;
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.setSpan(createFeedIconSpan(feed, ChatIconType.QUOTE), content.indexOf("[QUOTE]"), content.indexOf("[QUOTE]") + "[QUOTE]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);

                    if (binderComment.isModified()) {
                        holder.replyComment.setText(EditTagUtil.getEditTagString(ssb));
                    } else {
                        holder.replyComment.setText(ssb);
                    }
                    // Linkify scans the text the view holds now, so it has to follow setText. The
                    // web-link pass then works from ssb.
                    Linkify.addLinks(holder.replyComment, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

                    EditTagUtil.addMXWebLinks(holder.replyComment, ssb);
                }
            }
        }
    }

    /**
     * Shows the first file of the flow reference as the attachment line, with a deleted note and
     * colour when the reference is deleted. Example: on an own row whose reference is deleted and
     * myDeletedColor is 0, the name turns grey20 and the deleted note shows. On the same row not
     * deleted, with highlightColor 0, the name takes the branding colour. A missing reference is
     * only logged.
     */
    private void setFlowAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            // flow item has attachment already.
            boolean isDeleted = flowReference.isDeleted();

            String fileName = null;
            int textColor = 0;
            int colorIndicator = 0;
            if (decoratedFeed.isMyself()) {
                textColor = isDeleted ? myDeletedColor : highlightColor;
                colorIndicator = myTextColor2;
            } else {
                textColor = isDeleted ? otherDeletedColor : headerPosition;
                colorIndicator = otherTextColor2;
            }

            // Only the first entry is named; further files in the reference are not shown.
            List<? extends EntityBase> flowFiles = flowReference.getFiles();
            if (flowFiles != null && !flowFiles.isEmpty()) {
                EntityBase flowEntity = flowFiles.get(0);
                if (flowEntity != null) {
                    fileName = BinderPageUtil.getPageName(flowEntity);
                    // A file whose page name is empty falls back to the default name of its first
                    // page.
                    if (TextUtils.isEmpty(fileName) && flowEntity instanceof BinderFile) {
                        BinderFile file = (BinderFile) flowEntity;
                        fileName = BinderPageUtil.getDefaultFileName(file.getFirstPage());
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(fileName);
                }
            }

            if (isDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                holder.attachmentName.setTextColor(textColor != 0 ? textColor : ApplicationDelegate.getColor(R.color.mxGrey20));
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor(textColor != 0 ? textColor : OrgBranding.getInstance().getBrandingColor());
            }

            // The indicator changes only when a colour is configured. With colour 0, its colour
            // and activated state stay as the reused view had them.
            if (holder.attachmentIndicator != null && colorIndicator != 0) {
                if (isDeleted) {
                    holder.attachmentIndicator.setDefaultColor(colorIndicator);
                    holder.attachmentIndicator.setActivated(false);
                } else {
                    holder.attachmentIndicator.setActivateDefaultColor(colorIndicator);
                    holder.attachmentIndicator.setActivated(true);
                }
            }
        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feed);
        }
    }

    private void bindFileFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseFile(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    private void bindFileFlowWithDetails(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseFile(holder, decoratedFeed, context);
        bindFlowComment(holder, decoratedFeed);
    }

    private void bindPositionCommentFlow(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBasePositionComment(holder, decoratedFeed, context);
        bindFlowComment(holder, decoratedFeed);
    }

    private void bindFileFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseFile(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * Reduces the base object, a file or one of its pages, to a file, its first page and a display
     * name. It then fills the title, the 'Uploaded by' line and the preview. The uploader is the
     * page creator, with the creator of the file's original resource as the fallback.
     */
    private void setFlowBaseFile(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderFile file = null;
        BinderPage page = null;
        EntityBase entityBase = flow.getBaseObject();
        String fileName = "";
        if (entityBase instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) entityBase;
            file = binderFile;
            page = binderFile.getFirstPage();
            fileName = binderFile.getName();
        } else if (entityBase instanceof BinderPage) {
            page = (BinderPage) entityBase;
            file = page.getFile();
            fileName = file != null ? file.getName() : "";
        }

        UserObject userObject = null;
        if (page != null) {
            userObject = page.getCreator();
        }

        // The warning is logged whenever no file was found, even if a page creator was. The
        // resource fallback runs only when a file exists and no creator came from the page.
        if (userObject == null && file != null) {
            BinderResource rs = file.getOriginalResource();
            if (rs != null) {
                userObject = rs.getCreator();
            }
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        setReplyText(holder, fileName, true);

        if (holder.objectOwner != null) {
            String userName = UserNameUtil.getActorFullName(userObject);
            // The owner line hides when no name is found, so a blank 'Uploaded by' never shows.
            holder.objectOwner.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(userName))
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, userName));
        }
        // GIF pages auto-play here, subject to the size and network check in bindFilePreview.
        bindFilePreview(holder, file, page, true);
    }

    private void bindBinderFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseBinder(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    private void bindBinderFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseBinder(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * Writes the binder name with a meet icon as the title. It returns without touching the title
     * when the base is not a UserBinder or its name is empty.
     */
    private void setFlowBaseBinder(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        UserBinder binder = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof UserBinder) {
            binder = (UserBinder) entityBase;
        }
        if (binder == null) {
            return;
        }

        String binderName = binder.getName();
        if (TextUtils.isEmpty(binderName)) {
            return;
        }

        // "[ICONTAG]" is a placeholder that the span replaces with the meet icon
        binderName = "[ICONTAG]" + " " + binderName.replaceAll("\n", "");
        // Newlines are removed rather than replaced, so "Weekly\nsync" becomes "[ICONTAG]
        // Weeklysync". The icon span covers the 9 marker characters from index 0.
        SpannableString styledSpan = new SpannableString(binderName);
        styledSpan.setSpan(createFeedIconSpan(decoratedFeed, ChatIconType.MEET), binderName.indexOf("[ICONTAG]"), binderName.indexOf("[ICONTAG]") + "[ICONTAG]".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(styledSpan)) {
                holder.replyTitle.setText(styledSpan);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private void bindTransactionFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseTransaction(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    /**
     * Builds the same header as updateTransactionFeed: title, logo without the page frame, and a
     * 'Created by' line. Here the transaction comes from the flow's base object, and nothing is
     * written when the base is not a transaction.
     */
    private void setFlowBaseTransaction(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTransaction transaction = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof BinderTransaction) {
            transaction = (BinderTransaction) entityBase;
        }
        if (transaction == null) {
            return;
        }

        String title = transaction.getTitle();

        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }
        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String userName = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, userName));
            }
        }
    }

    private void bindSignatureFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseSignature(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    private void bindSignatureFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseSignature(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * Fills the title with the signature file name when it is not empty and shows a 'Created by'
     * line for its creator. It then previews the first page without GIF auto-play. Nothing is
     * written when the base is not a SignatureFile.
     */
    private void setFlowBaseSignature(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        SignatureFile signatureFile = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof SignatureFile) {
            signatureFile = (SignatureFile) entityBase;
        }
        if (signatureFile == null) {
            return;
        }

        String sigName = signatureFile.getName();
        if (!TextUtils.isEmpty(sigName)) {
            setReplyText(holder, sigName, true);
        }

        BinderFile binderFile = (BinderFile) entityBase;
        BinderPage page = binderFile.getFirstPage();
        BinderMember userObject = signatureFile.getCreator();
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String userName = UserNameUtil.getActorFullName((UserObject) userObject);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, userName));
        }
        // autoPlayGif is false, so a GIF first page only gets a thumbnail.
        bindFilePreview(holder, binderFile, page, false);
    }

    private void bindTodoFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseTodo(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    private void setFlowBaseTodo(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTodo todo = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof BinderTodo) {
            todo = (BinderTodo) entityBase;
        }
        if (todo == null) {
            return;
        }

        String todoName = todo.getName();
        if (!TextUtils.isEmpty(todoName)) {
            bindReplyTitle(decoratedFeed, holder, todoName, todo.isCompleted(), context);
        }
    }

    /**
     * Uses the position comment text as the title. When its page still exists, it also draws the
     * page preview with the comment marker. A deleted or missing page is logged and leaves the
     * preview hidden, as bindFeedByType set it.
     */
    private void setFlowBasePositionComment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }

        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase entityBase = flow.getBaseObject();
        BinderPositionComment pc = null;
        if (entityBase instanceof BinderPositionComment) {
            pc = (BinderPositionComment) entityBase;
            BinderPage page = pc.getPage();
            String comment = BinderCommentUtil.getComment(pc);
            if (!TextUtils.isEmpty(comment)) {
                setReplyText(holder, comment, true);
            }
            if (page == null || page.isDeleted()) {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
                return;
            }
            bindPositionComment(holder, page, pc, decoratedFeed);
        } else {
            return;
        }
    }

    /**
     * Binds row kind 17, a pin notice, with every optional part starting hidden. Content type 102
     * shows the quoted comment or its audio, with commenter and time. A web URL feed shows the
     * link, and type 200 shows a file name and page thumbnail. Other content types write no title
     * or subtitle.
     */
    private void setFeedPin(ViewHolder holder, DecoratedFeed holderFeed, Context context) {
        if (holder == null || holderFeed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + holderFeed);
            return;
        }
        BinderFeed feedObject = holderFeed.getOriginalFeed();
        if (feedObject == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }
        if (holder.tvAllPinnedItems != null) {
            // Both views carry the feed so onClick can check it before asking for the pinned list.
            holder.tvAllPinnedItems.setTag(holderFeed);
        }
        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(holderFeed);
        }

        // The web URL check comes before the type 200 check, so a web URL feed never takes the
        // file branch.
        int type = feedObject.getPinnedFeedContentType();
        if (holder.tvPinSubtitle != null)
            holder.tvPinSubtitle.setVisibility(View.GONE);
        if (holder.pinAudioContainer != null)
            holder.pinAudioContainer.setVisibility(View.GONE);
        if (holder.pinPicContainer != null) {
            holder.pinPicContainer.setVisibility(View.GONE);
        }
        if (holder.tvPinContent != null)
            holder.tvPinContent.setVisibility(View.GONE);
        // 102: pinned comment
        if (type == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }
            BinderComment comment = feedObject.getBinderComment();
            if (comment != null) {
                if (comment.hasMedia()) {
                    if (holder.pinAudioContainer != null)
                        holder.pinAudioContainer.setVisibility(View.VISIBLE);
                    if (holder.voiceCommentHolder != null)
                        holder.voiceCommentHolder.updateAudioState(holderFeed);
                } else {
                    if (holder.tvPinContent != null) {
                        holder.tvPinContent.setVisibility(View.VISIBLE);
                        // Wraps the comment text in a quotation mark on each side.
                        holder.tvPinContent.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                String userName = UserNameUtil.getActorFullName(comment.getCommenter());
                // A missing commenter name becomes empty, so the subtitle then starts with the
                // separator and the time.
                if (userName == null) userName = "";
                // Formats the comment's last update with both date and time, plus the flags
                // returned by AndroidUtils.getSystemHourFormat.
                String timeString = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    holder.tvPinSubtitle.setText(String.format("%s・%s", userName, timeString));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject)) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_link);
            }
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                holder.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feedObject));
            }
        } else if (type == 200) {
            // 200: pinned file
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_file);
            }

            BinderPage page = feedObject.getFirstPage();
            String text = null;
            BinderResource resource = feedObject.getResource();
            // The resource name is preferred and the page name is the fallback. With neither, the
            // subtitle is made visible but no text is written.
            if (resource != null) {
                text = resource.getName();
            }
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(text)) {
                    holder.tvPinSubtitle.setText(text);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }
            if (page != null) {
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.VISIBLE);
                }
                MXImageLoader.loadPageThumbnail(page, holder.pic);
            }
        }
    }


    /**
     * Binds row kind 14, the start-of-conversation header. Without a binder object the whole root
     * view is hidden. Otherwise it shows the display title, the description, the member count and
     * an invite action, and hides count and invite for public conversations.
     */
    private void bindBinderHeader(ViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }
        BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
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
                if (TextUtils.isEmpty(description))
                    description = getFeedDescription(feed);
                holder.tvDescription.setText(description);
            }
            if (holder.tvMembersCount != null) {
                // The count is passed both as the plural quantity and as the format argument, so 1
                // picks the singular form and 5 the plural form with the number filled in.
                holder.tvMembersCount.setText(context.getResources().getQuantityString(R.plurals.members,
                        binderObject.getMemberCount(), binderObject.getMemberCount()));
                holder.tvMembersCount.setVisibility(
                        (mDataProvider.isPublicConversation()) ? View.GONE : View.VISIBLE);
            }
            if (holder.tvAddMembers != null) {
                // The label is '+ ' followed by the Invite string in upper case, using the default
                // locale's rules.
                holder.tvAddMembers.setText("+ " + context.getString(R.string.Invite).toUpperCase());
            }
            if (holder.tvAddMembers != null) {
                if (mDataProvider.isPublicConversation()) {
                    holder.tvAddMembers.setVisibility(View.GONE);
                } else {
                    // With the flag on, any member with write access sees the invite action; with
                    // it off, only conversations show it.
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
     * Returns null for a null feed; otherwise the provider decides the text.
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
        if (holder.todoTitle != null)
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        // Each colour is picked per side. 0 means unset, and the code below swaps in a resource
        // fallback where it needs one.
        int tColor = 0;
        int checkboxColor = 0;
        int messageColor = 0;
        int defaultActionsColor = 0;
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
        // Completion types strike the name; reopen types use the same sentence shape without the
        // strike.
        if (feedType == 608 || feedType == 625) {
            message = context.getString(R.string.Completed_x, new Object[]{feedTodo});
            strikeThrough = true;
        } else if (feedType == 609 || feedType == 626) {
            message = context.getString(R.string.Reopened_x, new Object[]{feedTodo});
        } else if (feedType == 624) {
            // Type 624 reads the assignee from the activity flow. Null means the assignee was
            // removed, the current user gets the 'Assigned to you' form, and anyone else is named.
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
            // Type 604 reads the affected user. A missing user or an empty name is treated as a
            // removed assignee.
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
            // Type 627 shows the checkbox but no status icons.
            if (feedType != 627)
                showStatusIcons = true;
        }
        if (!TextUtils.isEmpty(message)) {
            if (holder.todoCheckbox != null)
                holder.todoCheckbox.setVisibility(View.GONE);
            // A trailing space is appended. All span ends are computed on this final string, so
            // the indexes match what is displayed.
            message = message + " ";
            SpannableStringBuilder todoMsg = new SpannableStringBuilder(message);
            // indexOf finds the first occurrence of the marker in the whole sentence, and the span
            // covers its 10 characters.
            todoMsg.setSpan(createFeedIconSpan(feed, ChatIconType.TODO), message.indexOf(todoIcon), message.indexOf(todoIcon) + todoIcon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (checkboxColor == 0)
                checkboxColor = ApplicationDelegate.getColor(R.color.mxGrey60);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(checkboxColor);
            // The colour span starts at the first occurrence of the title text in the sentence and
            // covers the title's length. With checkboxColor 0 it falls back to grey60.
            todoMsg.setSpan(colorSpan, message.indexOf(title), message.indexOf(title) + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (strikeThrough)
                todoMsg.setSpan(new StrikethroughSpan(), message.indexOf(title), message.indexOf(title) + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Italic covers the whole sentence, including the icon span range.
            todoMsg.setSpan(new StyleSpan(Typeface.ITALIC), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(todoMsg);
            if (messageColor == 0)
                messageColor = context.getResources().getColor(R.color.mxGrey40);
            holder.todoTitle.setTextColor(messageColor);
            // Sentences are capped at 2 lines, plain titles at 5.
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
        if (feed.getOriginalFeed().getType() == 605) {
            bindComment2(holder, feed, comment);
        } else if (feed.getOriginalFeed().getType() == 606) {
            bindAttachment(holder, feed);
        }
    }

    private void bindReplyTitle(DecoratedFeed feed, ViewHolder holder, String title, boolean isComplete, Context context) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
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
            EntityBase vo = files.get(0);
            if (vo != null) {
                String fileName = BinderPageUtil.getPageName(vo);
                holder.attachmentContainer.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(fileName);
            }
        }

        if (deleted) {
            holder.attachmentDeleteTv.setVisibility(View.VISIBLE);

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

    /**
     * Binds row kind 10, an email: subject, file preview, avatar and attachment list, then status
     * icons and side colours.
     */
    private void bindEmail(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null)
            return;
        if (holder.text != null)// bind email subject
            holder.text.setText(feed.getOriginalFeed().getEmailSubject());
        bindFeedPreview(holder, feed);
        bindAvatar(holder, feed);
        //bind email attachments
        List<?> attachments = feed.getOriginalFeed().getEmailAttachments();
        // The attachment list is rebuilt from scratch or cleared on every bind, so a reused row
        // never keeps the previous email's entries.
        if (attachments != null && !attachments.isEmpty()) {
            showEmailAttachments(feed, holder);
        } else {
            clearAttachments(holder);
        }
        bindStatusIcons(holder, feed);
        applyAttachmentColors(feed, holder);
    }

    /**
     * Binds row kind 9, a meeting event. It hides the optional parts, shows the info block, and
     * exits early for a deleted meet. Otherwise, by feed type, it picks an icon sentence or a
     * plain title, whether the schedule and repeat lines show, which small icon appears, and
     * whether status icons show.
     */
    private void bindMeetFeed(ViewHolder viewHolder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed != null) {
            TextView repeatView = viewHolder.meetRepeat;
            if (repeatView != null) {
                repeatView.setVisibility(View.GONE);
            }
            TextView textView = viewHolder.text;
            if (textView != null) {
                textView.setVisibility(View.GONE);
                viewHolder.text.setMaxLines(1);
                // Style 2 is Typeface.ITALIC, applied on top of the current typeface.
                viewHolder.text.setTypeface(viewHolder.text.getTypeface(), 2);
            }
            TextView titleView = viewHolder.title;
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
                viewHolder.title.setTextColor(ApplicationDelegate.getColor(R.color.chat_text_color));
            }
            ViewGroup playContainer = viewHolder.playContainer;
            if (playContainer != null) {
                playContainer.setVisibility(View.GONE);
            }
            ViewGroup meetContainer = viewHolder.meetContainer;
            if (meetContainer != null) {
                meetContainer.setVisibility(View.VISIBLE);
            }
            ViewGroup joinContainer = viewHolder.joinContainer;
            if (joinContainer != null) {
                joinContainer.setVisibility(View.GONE);
            }
            ViewGroup subInfoContainer = viewHolder.meetSubInfoContainer;
            if (subInfoContainer != null) {
                subInfoContainer.setVisibility(View.VISIBLE);
            }
            TextView cancelInfoView = viewHolder.meetCancelInfo;
            if (cancelInfoView != null) {
                cancelInfoView.setVisibility(View.GONE);
            }
            TextView scheduledTimeView = viewHolder.meetScheduledTime;
            if (scheduledTimeView != null) {
                scheduledTimeView.setVisibility(View.GONE);
            }
            Space space = viewHolder.space;
            if (space != null) {
                space.setVisibility(View.VISIBLE);
            }
            ImageView iconView = viewHolder.picSmall;
            if (iconView != null) {
                // Removes the filter a previous bind left on the reused icon before this feed sets
                // its own.
                iconView.clearColorFilter();
            }
            BinderFeed originalFeed = decoratedFeed.getOriginalFeed();
            String actorFullName = BinderFeedUtil.getActorFullName(originalFeed);
            UserBinder userBinder = originalFeed.getMeet();
            String name = userBinder != null ? userBinder.getName() : null;
            // A meet without a UserBinder name falls back to the topic stored on the feed.
            if (TextUtils.isEmpty(name)) {
                name = originalFeed.getMeetTopic();
            }
            // A deleted meet shows the cancel note and its name in grey20. It hides the small
            // icon, the spacer and the status icons, and returns before any type-specific work.
            if (originalFeed.isMeetDeleted()) {
                TextView deletedInfoView = viewHolder.meetCancelInfo;
                if (deletedInfoView != null) {
                    deletedInfoView.setVisibility(View.VISIBLE);
                }
                TextView deletedTitleView = viewHolder.title;
                if (deletedTitleView != null) {
                    deletedTitleView.setText(name);
                    viewHolder.title.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
                    viewHolder.title.setVisibility(View.VISIBLE);
                }
                viewHolder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
                viewHolder.picSmall.setVisibility(View.GONE);
                Space deletedSpace = viewHolder.space;
                if (deletedSpace != null) {
                    deletedSpace.setVisibility(View.GONE);
                }
                bindStatusIcons(viewHolder, null);
                return;
            }
            viewHolder.meetCancelInfo.setVisibility(View.GONE);
            boolean showSchedule = true;
            boolean showDueIcon = true;
            boolean useIconText = false;
            boolean showStatus = false;
            int titleColor;
            int textColor;
            int spanColor;
            if (decoratedFeed.isMyself()) {
                titleColor = this.myTextColor;
                textColor = this.myTextColor2;
                spanColor = this.myTitleColor;
            } else {
                titleColor = this.otherTextColor;
                textColor = this.otherTextColor2;
                spanColor = this.otherTitleColor;
            }
            int textResId = 0;
            if (originalFeed != null) {
                int type = originalFeed.getType();
                if (type == 802) {
                    showDueIcon = false;
                    // Type 802 offers joining only when the last meet status is 20 and the feed's
                    // start time is not before the meet's start time. Otherwise it shows the
                    // 'Started' sentence with status icons.
                    if (originalFeed.getLastMeetStatus() == 20 && userBinder != null && originalFeed.getMeetStartedTime() >= userBinder.getMeetStartTime()) {
                        // The meet is running: offer to join it
                        ViewGroup meetGroup = viewHolder.meetContainer;
                        if (meetGroup != null) {
                            meetGroup.setVisibility(View.GONE);
                        }
                        ViewGroup joinGroup = viewHolder.joinContainer;
                        if (joinGroup != null) {
                            joinGroup.setVisibility(View.VISIBLE);
                        }
                        BrandingStateButton brandingStateButton = viewHolder.actionButton;
                        if (brandingStateButton != null) {
                            brandingStateButton.setMeetStyle();
                            ((AppCompatButton) viewHolder.actionButton).setTag(decoratedFeed);
                        }
                        TextView subtextView = viewHolder.subtext;
                        if (subtextView != null) {
                            subtextView.setText(ApplicationDelegate.getString(R.string.x_is_calling_to_meet, actorFullName));
                        }
                    } else {
                        ViewGroup meetGroup = viewHolder.meetContainer;
                        if (meetGroup != null) {
                            meetGroup.setVisibility(View.VISIBLE);
                        }
                        ViewGroup joinGroup = viewHolder.joinContainer;
                        if (joinGroup != null) {
                            joinGroup.setVisibility(View.GONE);
                        }
                        showDueIcon = true;
                        useIconText = true;
                        showStatus = true;
                        textResId = R.string.Stared_x;
                    }
                } else if (type == 803) {
                    showDueIcon = true;
                    useIconText = true;
                    showStatus = false;
                    textResId = R.string.Ended_x;
                } else if (type == 800) {
                    showDueIcon = false;
                    showStatus = true;
                } else if (type == 804) {
                    // Type 804 shows a recording: no schedule line, a hidden sub-info block, and
                    // the play block tagged with the feed for PLAY_MEET_RECORDING.
                    useIconText = true;
                    showDueIcon = true;
                    showSchedule = false;
                    textResId = R.string.flow_available_recording_for;
                    ViewGroup subInfoGroup = viewHolder.meetSubInfoContainer;
                    if (subInfoGroup != null) {
                        subInfoGroup.setVisibility(View.GONE);
                    }
                    ViewGroup playGroup = viewHolder.playContainer;
                    if (playGroup != null) {
                        playGroup.setVisibility(View.VISIBLE);
                        viewHolder.playContainer.setTag(decoratedFeed);
                    }
                    if (viewHolder.meetRecordTv != null && originalFeed.getMeetRecordName() != null) {
                        viewHolder.meetRecordTv.setText(originalFeed.getMeetRecordName());
                    }
                    TextView recordTextView = viewHolder.text;
                    if (recordTextView != null) {
                        recordTextView.setMaxLines(2);
                    }
                } else if (type == 805) {
                    showDueIcon = true;
                    useIconText = true;
                    textResId = R.string.Removed_x;
                } else if (type == 806) {
                    showDueIcon = true;
                    useIconText = true;
                    textResId = R.string.Renamed_x;
                } else if (type == 801) {
                    showDueIcon = true;
                    useIconText = true;
                    textResId = R.string.Rescheduled_x;
                }
                TextView coloredTitle = viewHolder.title;
                // Colours are applied only when configured, so 0 keeps the colour set at the top
                // of this method.
                if (!(coloredTitle == null || titleColor == 0)) {
                    coloredTitle.setTextColor(titleColor);
                }
                TextView coloredText = viewHolder.text;
                if (!(coloredText == null || textColor == 0)) {
                    coloredText.setTextColor(textColor);
                }
                if (useIconText && viewHolder.text != null) {
                    // "[ICONTAG]" is covered by the meet icon
                    String string = ApplicationDelegate.getString(textResId, " [ICONTAG] " + name);
                    SpannableString spannableString = new SpannableString(string);
                    // The span ends 9 characters after the marker start, the marker length, and
                    // flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Example: if the format yields
                    // "Ended [ICONTAG] Topic", the icon covers the marker and the colour span
                    // covers " Topic" to the end.
                    spannableString.setSpan(createFeedIconSpan(decoratedFeed, ChatIconType.MEET), string.indexOf("[ICONTAG]"), string.indexOf("[ICONTAG]") + 9, 33);
                    if (!TextUtils.isEmpty(name)) {
                        if (spanColor != 0) {
                            spannableString.setSpan(new ForegroundColorSpan(spanColor), string.indexOf("[ICONTAG]") + 9, string.length(), 33);
                        } else if (type == 804 || type == 801) {
                            spannableString.setSpan(greyColorSpan, string.indexOf("[ICONTAG]") + 9, string.length(), 33);
                        }
                    }
                    viewHolder.text.setText(spannableString);
                    viewHolder.text.setVisibility(View.VISIBLE);
                } else {
                    TextView plainTitle = viewHolder.title;
                    if (plainTitle != null) {
                        plainTitle.setText(name);
                        viewHolder.title.setVisibility(View.VISIBLE);
                    }
                }
                // Types other than 802 and 803 show the scheduled start and a duration. The
                // duration comes from the meet's real times when the UserBinder exists, else from
                // the scheduled times. Type 802 shows only the started time; type 803 shows the
                // started time with ended minus started.
                if (showSchedule) {
                    TextView timeView = viewHolder.meetScheduledTime;
                    if (timeView != null) {
                        timeView.setVisibility(View.VISIBLE);
                        if (type != 802 && type != 803) {
                            String formatDateTime = DateUtils.formatDateTime(getContext(), originalFeed.getMeetScheduledStartTime(), AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            long startTime;
                            long endTime;
                            if (userBinder != null) {
                                startTime = BinderUtil.getMeetRealStartTime(userBinder);
                                endTime = BinderUtil.getMeetRealEndTime(userBinder);
                            } else {
                                startTime = originalFeed.getMeetScheduledStartTime();
                                endTime = originalFeed.getMeetScheduledEndTime();
                            }
                            // The duration is end minus start in the times' own unit, formatted by
                            // DurationUtils.
                            viewHolder.meetScheduledTime.setText(String.format("%s - %s", formatDateTime, DurationUtils.format(getContext(), endTime - startTime)));
                        } else {
                            String formatDateTime2 = DateUtils.formatDateTime(getContext(), originalFeed.getMeetStartedTime(), AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            long meetStartedTime = originalFeed.getMeetStartedTime();
                            long meetEndedTime = originalFeed.getMeetEndedTime();
                            if (type == 802) {
                                viewHolder.meetScheduledTime.setText(formatDateTime2);
                            } else {
                                viewHolder.meetScheduledTime.setText(String.format("%s - %s", formatDateTime2, DurationUtils.format(getContext(), meetEndedTime - meetStartedTime)));
                            }
                        }
                    }
                } else {
                    TextView timeView = viewHolder.meetScheduledTime;
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }
                }
                if (showSchedule) {
                    TextView repeatTextView = viewHolder.meetRepeat;
                    if (repeatTextView != null) {
                        repeatTextView.setVisibility(View.GONE);
                        IcalFactory icalFactory;
                        RepeatEntity fromRRule;
                        // The repeat line needs a type other than 802 and 803, an ical factory, a
                        // UserBinder and a rule that parses. The text is then always written, but
                        // the view becomes visible only when the frequency is not never.
                        if (type != 802 && type != 803
                                && (icalFactory = ApplicationDelegate.getInstance().getIcalFactory()) != null
                                && userBinder != null
                                && (fromRRule = icalFactory.getProvider().fromRRule(userBinder.getRRule())) != null) {
                            String str = ApplicationDelegate.getString(R.string.Repeat) + " ";
                            if (fromRRule.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                                str = str + BinderUtil.getRepeatMeetFrequencyDescription(fromRRule);
                                viewHolder.meetRepeat.setVisibility(View.VISIBLE);
                            }
                            String endText;
                            if (fromRRule.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                                // The end date shows an abbreviated weekday and month with the
                                // year. A rule without an end shows the Never string.
                                endText = DateUtils.formatDateTime(this.context, fromRRule.getEndDate().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                            } else {
                                endText = this.context.getString(R.string.Never);
                            }
                            viewHolder.meetRepeat.setText(str + " \n" + this.context.getString(R.string.End_Repeat) + ": " + endText);
                        }
                    }
                } else {
                    TextView repeatTextView = viewHolder.meetRepeat;
                    if (repeatTextView != null) {
                        repeatTextView.setVisibility(View.GONE);
                    }
                }
            }
            // Chooses the small icon: the due-date icon in grey40 for icon-text types, otherwise
            // the meet icon with the meet colour filter. A configured textColor then replaces
            // either filter with its own tint.
            if (viewHolder.picSmall != null) {
                // -2 is WRAP_CONTENT for both sides. A fresh params object drops any rule set by
                // the previous bind.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                int scheduleColor;
                if (showDueIcon) {
                    viewHolder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
                    viewHolder.picSmall.setColorFilter(ApplicationDelegate.getColor(R.color.mxGrey40));
                    layoutParams.addRule(10);
                    // In the due-icon case, the schedule and repeat lines follow the title colour.
                    // In the meet-icon case they follow the span colour, with grey60 when it is
                    // unset.
                    if (titleColor == 0) {
                        titleColor = ApplicationDelegate.getColor(R.color.chat_text_color);
                    }
                    scheduleColor = titleColor;
                    spanColor = titleColor;
                } else {
                    viewHolder.picSmall.setImageResource(R.drawable.ic_meet);
                    viewHolder.picSmall.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
                    layoutParams.addRule(15);
                    if (spanColor == 0) {
                        spanColor = ApplicationDelegate.getColor(R.color.mxGrey60);
                    }
                    scheduleColor = spanColor;
                }
                viewHolder.picSmall.setLayoutParams(layoutParams);
                viewHolder.picSmall.setVisibility(View.VISIBLE);
                if (textColor != 0) {
                    // -16777216 is 0xFF000000, the same colour-replacing multiplier used in
                    // initColors.
                    viewHolder.picSmall.setColorFilter(new LightingColorFilter(-16777216, textColor));
                }
                TextView timeView = viewHolder.meetScheduledTime;
                if (timeView != null) {
                    timeView.setTextColor(scheduleColor);
                }
                TextView repeatTextView = viewHolder.meetRepeat;
                if (repeatTextView != null) {
                    repeatTextView.setTextColor(spanColor);
                }
            }
            if (showStatus) {
                bindStatusIcons(viewHolder, decoratedFeed);
            } else {
                bindStatusIcons(viewHolder, null);
            }
        }
    }

    /**
     * Binds row kind 7, a web link page of type 60. It shows a thumbnail when one exists, then
     * title, description and URL. The URL wraps and is autolinked only when it is the only thing
     * shown. Example: no thumbnail, no title and no description keep onlyUrl true, so the URL
     * spans several lines with links.
     */
    private void bindBookmarkFeed(ViewHolder viewHolder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed != null && viewHolder != null) {
            BinderPage firstPage = decoratedFeed.getOriginalFeed().getFirstPage();
            if (firstPage == null) {
                Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
            } else if (firstPage.getType() != 60) {
                Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!", firstPage.getType());
            } else {
                // The URL is shown in full only when nothing else is shown
                boolean onlyUrl = true;
                String title;
                BinderFile file = firstPage.getFile();
                if (file != null) {
                    title = file.getName();
                } else {
                    title = firstPage.getName();
                }
                String description = firstPage.getDescription();
                String url = firstPage.getUrl();
                Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}", firstPage.hasThumbnail(), title, description, url);
                if (!firstPage.hasThumbnail()) {
                    viewHolder.picContainer.setVisibility(View.GONE);
                } else {
                    viewHolder.picContainer.setVisibility(View.VISIBLE);
                    viewHolder.pic.setVisibility(View.VISIBLE);
                    // The page size is scaled by a ratio from ImageUtil. The picture view takes
                    // that exact size, and the thumbnail loads at the same size.
                    float imageRatioForWebLinkPage = ImageUtil.getImageRatioForWebLinkPage((int) firstPage.getWidth(), (int) firstPage.getHeight());
                    int width = (int) (firstPage.getWidth() * imageRatioForWebLinkPage);
                    int height = (int) (firstPage.getHeight() * imageRatioForWebLinkPage);
                    ImageView imageView = viewHolder.pic;
                    if (imageView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        viewHolder.pic.setLayoutParams(layoutParams);
                    }
                    MXImageLoader.loadPageThumbnail(firstPage, viewHolder.pic, width, height);
                    onlyUrl = false;
                }
                if (TextUtils.isEmpty(title)) {
                    viewHolder.title.setVisibility(View.GONE);
                } else {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(title);
                    onlyUrl = false;
                }
                if (TextUtils.isEmpty(description)) {
                    viewHolder.subtext.setVisibility(View.GONE);
                } else {
                    viewHolder.subtext.setVisibility(View.VISIBLE);
                    viewHolder.subtext.setText(description);
                    onlyUrl = false;
                }
                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
                    viewHolder.weblinkUrl.setVisibility(View.GONE);
                } else {
                    viewHolder.weblinkUrl.setVisibility(View.VISIBLE);
                    if (onlyUrl) {
                        viewHolder.weblinkUrl.setSingleLine(false);
                        viewHolder.weblinkUrl.setEllipsize(null);
                        // Mask 15 is Linkify.ALL, the sum of the web, email, phone and map address
                        // flags (1+2+4+8). Mask 0 turns auto links off.
                        viewHolder.weblinkUrl.setAutoLinkMask(15);
                    } else {
                        viewHolder.weblinkUrl.setSingleLine();
                        viewHolder.weblinkUrl.setEllipsize(TextUtils.TruncateAt.END);
                        viewHolder.weblinkUrl.setAutoLinkMask(0);
                    }
                    viewHolder.weblinkUrl.setText(url);
                }
            }
            // Runs in every branch, including the logged unexpected-page ones, so the status icons
            // always reflect this feed.
            bindStatusIcons(viewHolder, decoratedFeed);
        }
    }

    /**
     * Binds row kind 5: the owner line and preview through bindFileOwner, then the file name as
     * title, tagged with the feed for clicks. An empty name writes an empty string.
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
     * Binds row kind 6, an audio clip. It sets the preview, the title, a play or stop icon from
     * the feed's AudioFeedState tag, and the sending and uploading indicators. The play button is
     * enabled only once the first page is a server page.
     */
    private void bindAudioFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        bindFeedPreview(holder, feed);
        bindTitle(holder, feed, context);
        if (holder.title != null) {
            holder.title.setTag(feed);
        }

        if (holder.playButton != null) {
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }
        Object tag = feed.getTag();
        if (tag instanceof AudioFeedState) {
            AudioFeedState state = (AudioFeedState) tag;
            if (holder.playButton != null) {
                // A tag that is not an AudioFeedState leaves the icon as it was. Any state other
                // than PLAYING shows the play icon.
                if (state == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }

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
            // The progress value is set whether or not the bar is visible.
            holder.pbUploading.setProgress(data.getTotalProgress());
        }
        bindStatusIcons(holder, feed);
    }


    /**
     * Writes the time on every row, and the sender name only on the first row of a group from
     * another member. Email rows (kind 10) use the sender name or, when that is empty, the sender
     * email; other rows use the actor's full name.
     */
    private void bindSenderNameAndTime(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed data = feed.getOriginalFeed();
        long time = data.getTimestamp();
        String name;
        if (feed.getFeedType() == 10) {
            if (TextUtils.isEmpty(name = feed.getOriginalFeed().getSenderName())) {
                name = feed.getOriginalFeed().getSenderEmail();
            }
        } else {
            name = BinderFeedUtil.getActorFullName(data);
        }
        if (holder.mNameAndTimeTextView != null) {
            ViewGroup.LayoutParams lp = holder.mNameAndTimeTextView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mNameAndTimeTextView.setLayoutParams(lp);
            if (plainTextColor != 0)
                holder.mNameAndTimeTextView.setTimeTextColor(plainTextColor);
            // getPosition finds this feed's index in the adapter, so the grouping check uses the
            // current list order.
            int position = getPosition(feed);
            if (feed.isMyself() || !isFirstInGroup(position)) {
                // Own rows and later rows of a group show only the time, with an empty name part.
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

    /**
     * Binds row kinds 8 and 12, a file being uploaded or shown. It sets the spinners, the cancel
     * button, progress, a preview with GIF auto-play, the title, status icons and the page
     * indicator. An unparsed .vcf file is handed to the vCard kind instead.
     */
    private void bindUploadingFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        // An unparsed .vcf file switches to the vCard detail type and refreshes the list.
        if (BinderFeedUtil.isVCFFeed(data) && !feed.isVCardHasParse() && holder.pbUploading != null) {
            // Posting defers the kind change and refresh until after the current bind finishes,
            // rather than changing the data set while it is being bound.
            holder.pbUploading.post(new Runnable() {
                @Override
                public void run() {
                    // Kind 28 is the vCard row that bindVcfContact fills.
                    feed.mType = 28;
                    notifyDataSetChanged();
                }
            });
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
            holder.pbUploading.setProgress(data.getTotalProgress());
        }
        bindFeedPicture(holder, feed, true);
        bindTitle(holder, feed, context);
        bindStatusIcons(holder, feed);
        bindPageIndicator(holder, data);
    }

    /**
     * Shows the indicator only when the feed type allows one and the first page has type 20; every
     * other case hides it.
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
     * The types listed below never show the indicator. Type 200 shows it unless its create subtype
     * is 5 or 6, and any unlisted type returns true.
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

    private void bindSpannedText(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed data = feed.getOriginalFeed();
        // Suffix appended to every sentence: " - " plus the time of day from
        // DateFormatUtil.formatOnlyTime.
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
                    // The file names are joined with " , ", so two files x and y read "x , y"
                    // behind one file icon.
                    for (BinderFile f : files) {
                        strings.add(f.getName());
                    }
                    textContent = StringUtil.join(strings, " , ");
                    textContent = iconTag + " " + textContent;
                    textDeleted = ApplicationDelegate.getString(R.string.deleted, name, textContent);
                } else {
                    return;
                }
                textDeleted += timeText;
                SpannableString ss = new SpannableString(textDeleted);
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
                // Tapping the file name sends SIGN with this feed and the text view. Nothing is
                // sent while no listener is registered.
                ClickableSpanNoUnderline.OnClickListener listener = new ClickableSpanNoUnderline.OnClickListener() {
                    @Override
                    public void onClick(View view, ClickableSpanNoUnderline clickableSpan) {
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.SIGN, feed, holder.text, null);
                        }
                    }
                };
                ClickableSpanNoUnderline noUnderlineSpan = new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(), listener);
                // The clickable span starts at the first occurrence of the file name in the
                // sentence and uses the branding colour without underline.
                ss.setSpan(noUnderlineSpan, textCompleted.indexOf(attachmentName), textCompleted.indexOf(attachmentName) + attachmentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.text != null) {
                    holder.text.setText(ss);
                    // LinkMovementMethod lets the TextView deliver taps to its ClickableSpans.
                    holder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            }
            case 1221: {
                String name = BinderFeedUtil.getActorName(data);
                String textDeleted, textContent;
                ChatIconType chatIconType = ChatIconType.TRANSACTION;
                // A missing title becomes empty, leaving only the icon in the deleted string.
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
                // Default types show the provider text with the time appended and no icon.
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

    /**
     * Binds row kind 18. Types 610 and 623 get the due-today sentence; anything else gets the
     * provider's text with no line limit.
     */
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
                    // Clears the 2-line limit that bindTodoText sets on a reused view.
                    holder.text.setMaxLines(Integer.MAX_VALUE);
                    holder.text.setText(content);
                }
                break;
            }
        }
    }

    private void bindTodoText(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed data = feed.getOriginalFeed();
        int type = data.getType();
        ChatIconType dateIcon = null;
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
        int spanIconLength = 9;
        if (dateIcon != null) {
            ts.setSpan(createFeedIconSpan(feed, dateIcon), todayText.indexOf(iconTag), todayText.indexOf(iconTag) + spanIconLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The grey range ends at the total length minus the appended part, which is exactly the
        // lead-in string's length.
        ts.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey40)), 0, todayText.length() - text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (completed) {
            ts.setSpan(new StrikethroughSpan(), todayText.length() - length, todayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (holder.text != null) {
            holder.text.setMaxLines(2);
            holder.text.setText(ts);
        }
    }

    /**
     * Binds row kind 15, a comment placed on a page position. It sets the sending spinner, the
     * preview with the marker, and the comment text with URL spans, plus an edit tag when
     * modified.
     */
    private void bindPositionComment(ViewHolder holder, DecoratedFeed feed) {
        BinderPositionComment positionComment = feed.getOriginalFeed().getPositionComment();
        if (positionComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        BinderPage page = positionComment.getPage();

        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        // positionCommentPreview is used without a null check, so every layout of this kind must
        // contain it.
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, page, positionComment);
        String comment = BinderCommentUtil.getComment(positionComment);
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.VISIBLE);
            if (positionComment.isModified()) {
                holder.replyComment.setText(EditTagUtil.setUrlSpan(EditTagUtil.getEditTagString(new SpannableStringBuilder(comment))));
            } else {
                holder.replyComment.setText(EditTagUtil.setUrlSpan(new SpannableStringBuilder(comment)));
            }
        }
        bindStatusIcons(holder, feed);
    }

    /**
     * Binds row kind 2, a comment on a page. Besides hiding the optional parts, it shows the owner
     * and preview unless the page is a web link without a thumbnail. It then writes the file name
     * as title and quotes the page comment.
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
            // Owner and preview are shown for any page that is not type 60, and for a type 60 page
            // only when it has a thumbnail.
            if (firstPage.getType() != 60 || firstPage.hasThumbnail()) {
                bindFileOwner(holder, feed, true);
            }
        }
        String title = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        setReplyText(holder, title, true);
        bindComment(holder, feed, comment);
    }

    /**
     * Binds row kind 22 as an 'updated a note' sentence with a file icon and the note name. The
     * lead-in before the name is coloured, and the whole title takes titleColor or grey60.
     * Example: if the sentence is "Updated [TAGICON] Memo", the lead-in span covers "Updated "
     * because it ends at the text length minus the length of "[TAGICON] Memo".
     */
    private void bindUpdatedNote(ViewHolder holder, DecoratedFeed feed) {
        String fileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        final String ICON_TAG = "[TAGICON]";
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
        ssb.setSpan(createFeedIconSpan(feed, ChatIconType.FILE),
                text.indexOf(ICON_TAG), text.indexOf(ICON_TAG) + ICON_TAG.length()
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (textColor == 0) {
            textColor = ApplicationDelegate.getColor(R.color.mxGrey40);
        }
        ForegroundColorSpan what = new ForegroundColorSpan(textColor);

        ssb.setSpan(what, 0, text.length() - formattedFileName.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(ssb);

        // Fresh wrap-content params let the title size to its text on every bind.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                ,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(lp);
        holder.title.setTextColor((titleColor != 0) ? titleColor
                : context.getResources().getColor(R.color.mxGrey60));
    }

    /**
     * Binds row kind 26, a signature file event. Only type 1200 builds text, chosen by sign
     * status: 0 with a completed signee, 20, 30 split by self-signing, and 40. Any other case
     * leaves the title empty. Status icons show only for the highlighted cases, 20 and self-signed
     * 30.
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
            // The signature file is read without a null check for type 1200 feeds.
            switch (file.getSignStatus()) {
                case 0:
                    boolean completed = fd.getSignee().isCompleted();
                    // Status 0 writes text only when the signee has completed; otherwise the title
                    // stays empty.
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
        int iconStart = text.indexOf(ICON_TAG);
        // Empty or marker-free text skips both spans, so an empty title never passes -1 as a span
        // start.
        if (iconStart >= 0) {
            ssb.setSpan(createFeedIconSpan(feed, ChatIconType.FILE),
                    iconStart, iconStart + ICON_TAG.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (textColor == 0) {
            textColor = ApplicationDelegate.getColor(R.color.mxGrey40);
        }
        ForegroundColorSpan what = new ForegroundColorSpan(textColor);

        if (iconStart >= 0) {
            ssb.setSpan(what, 0, text.length() - formattedFileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.title.setText(ssb);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(lp);
        holder.title.setTextColor((titleColor != 0) ? titleColor : context.getResources().getColor(R.color.mxGrey60));
        if (highlight) {
            bindStatusIcons(holder, feed);
        } else {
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
     * Writes the title without newlines, or an empty string when the title is empty.
     */
    private void setReplyText(ViewHolder holder, String title, boolean highlight) {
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
        // Re-tags the rich text view. The listeners made in newView read this tag at tap time to
        // find the current feed.
        holder.flexibleRichTextView.setTag(feed);

        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(fd.isServerFeed() ? View.GONE : View.VISIBLE);
        }
        bindStatusIcons(holder, feed);
    }

    private void applyNoColors(DecoratedFeed feed, ViewHolder holder) {

    }

    private void keepDefaultColors(DecoratedFeed feed, ViewHolder holder) {

    }

    /**
     * Applied once in newView for the reply kinds. Each colour is set only when non-zero, leaving
     * the layout colour otherwise; reuse only happens within one view type, and the view type
     * fixes the side.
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
     * Sets the comment colour for kind 15 rows at creation. replyComment is used without a null
     * check.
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
     * Tints the email text, the indicator and each attachment icon for the feed's side. Only icons
     * already in the container when this runs are tinted.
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
                // Every child is cast to ViewGroup, so only row layouts may be added to this
                // container.
                int count = holder.attachmentContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = holder.attachmentContainer.getChildAt(i);
                    ViewGroup vg = (ViewGroup) child;
                    View iconFile = vg.findViewById(R.id.iv_file_icon);
                    View fileName = vg.findViewById(R.id.tv_attachment_name);
                    if (iconFile != null) {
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
     * Called at creation for picture rows. A configured colour turns the page count into white
     * text on that colour and tints the title; with colour 0 nothing changes.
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
     * Applies the side's icon filter once, at creation. The side is part of the view type, so a
     * reused view keeps the filter for the same side.
     */
    private void applyIconColorFilter(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }

        ColorFilter cf = null;
        if (feed.isMyself()) {
            cf = myIconColorFilter;
        } else {
            cf = otherIconColorFilter;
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
     * Sets info text to the system message colour when it is configured.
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
     * Applied at creation for web link rows. Title and abstract take the side's text colour and
     * the URL takes the title colour, each only when non-zero.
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

    /**
     * Binds row kind 30: the missed-call text with the meet's end time. Only one-on-one meets get
     * a tap handler, which onClick turns into INITIATE_AUDIO_CALL.
     */
    private void bindMissedCall(ViewHolder holder, DecoratedFeed feed) {
        if (holder.missedCallText != null) {
            String text = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME,
                    DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getMeetEndedTime()));
            holder.missedCallText.setText(text);
        }

        if (holder.missedCallContainer != null) {
            if (isOneOnOneMeet(feed)) {
                holder.missedCallContainer.setOnClickListener(this);
            }
        }
    }

    private void prepareFeed(ViewHolder holder, DecoratedFeed feed) {
        feed.getOriginalFeed();
    }

    /**
     * Hides the avatar on own rows. For others, email rows get a fixed picture; other rows get the
     * actor's picture or initials, a loader fetch when no URL is set, and an online dot when the
     * feature allows it. The avatar shows only on the last row of a group.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed vo) {
        if (holder.avatar == null) {
            return;
        }

        if (vo.isMyself()) {
            ((FrameLayout) holder.avatar).setVisibility(View.GONE);
        } else {
            ((FrameLayout) holder.avatar).setTag(vo);
            if (vo.getFeedType() == 10) {
                holder.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
            } else {
                BinderMember actor = vo.getOriginalFeed().getActor();
                if (actor != null) {
                    String pictureUrl = actor.getPicture();
                    holder.avatar.setAvatarPicture(pictureUrl, UserNameUtil.getInitials(actor));
                    if (TextUtils.isEmpty(pictureUrl)) {
                        // The loader tag joins object id, feed id and picture sequence with
                        // slashes, e.g. "o1/f9/3", and is set before the load starts.
                        String s = String.format("%s/%s/%s", vo.getOriginalFeed().getObjectId(), vo.getOriginalFeed().getId(), actor.getPictureSequence());
                        ((FrameLayout) holder.avatar).setTag(R.id.glide_image_view_tag, s);
                        MXImageLoader.loadBinderMemberAvatar(vo, actor, holder.avatar);
                    }
                } else {
                    holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
                }
                if (actor != null) {
                    holder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                }
            }
            ((FrameLayout) holder.avatar).setVisibility(isGroupEnd(getPosition(vo)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * show/hide external indicator
     * @param holder
     * @param vo
     */
    private void updateExternalIndicator(ViewHolder holder, DecoratedFeed vo) {
        // Shows the external badge only on the last row of a group from another member, and only
        // when the flag is on, the current user is an organization member, and the actor's
        // organization id differs. Email rows and own rows never show it.
        BinderMember actor;
        if (holder.externalIndicator != null) {
            if (vo.isMyself() || vo.getFeedType() == 10) {
                holder.externalIndicator.setVisibility(View.GONE);
                return;
            }

            actor = vo.getOriginalFeed().getActor();
            if (isGroupEnd(getPosition(vo)) && Flaggr.getInstance().isEnabled(R.bool.enable_chat_external_indicator)) {
                if (actor != null && MyProfileInteractorImpl.getInstance().isOrgMember() && !TextUtils.equals(actor.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())) {
                    //we are an org member, and the feed is from a member outside our org
                    holder.externalIndicator.setVisibility(View.VISIBLE);
                    return;
                }
            }
            holder.externalIndicator.setVisibility(View.GONE);
        }
    }

    private void bindFeedPreview(ViewHolder holder, DecoratedFeed vo) {
        bindFeedPicture(holder, vo, false);
    }

    /**
     * Sizes and fills the picture for file-like rows. Without a page, it shows a file-type icon in
     * a container 1.2 times the minimum width. With a page, it scales and caps the page size,
     * shows a page count above 1, and loads a thumbnail or, for GIFs when allowed, the original.
     */
    private void bindFeedPicture(ViewHolder holder, DecoratedFeed vo, boolean autoPlayGif) {
        BinderFeed feed = vo.getOriginalFeed();

        BinderFlow taskFlow = feed.getFlow();
        int feedMinWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);
        if (taskFlow != null && taskFlow.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int minWidth = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context, 40.0F);
                // The minimum is the larger of the name line width plus 40dp and the page minimum
                // width.
                holder.picContainer.setMinimumWidth(minWidth > feedMinWidth ? minWidth : feedMinWidth);
            }
        } else {
            holder.picContainer.setMinimumWidth(feedMinWidth);
        }

        if (holder.pageCountTv != null)
            holder.pageCountTv.setVisibility(View.GONE);


        BinderPage page = feed.getFirstPage();

        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        BinderFile doc;
        if (vo.getFeedType() == 22) {
            doc = feed.getOriginalSignatureFile();
        } else {
            doc = feed.getFile();
        }

        if (page == null) {
            // Example: a page minimum width of 100px gives a 120 by 100 minimum for the file icon
            // container.
            holder.picContainer.setMinimumWidth((int) (feedMinWidth * 1.2));
            holder.picContainer.setMinimumHeight(feedMinWidth * 1);

            holder.pic.setVisibility(View.VISIBLE);

            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.pic.setLayoutParams(params);
            }

            BinderResource res = feed.getResource();
            if (doc == null && res != null) {
                doc = res.getFile();
            }
            if (doc != null) {
                holder.pic.setImageResource(CoreFileUtil.getFileTypeIcon(doc, true));
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            holder.picContainer.setMinimumWidth(feedMinWidth);
            holder.picContainer.setMinimumHeight(feedMinWidth);
            holder.pic.setVisibility(View.VISIBLE);
            int totalPageCount = 0;
            if (doc != null) {
                totalPageCount = doc.getPageCount();
            }

            // A page count appears only for documents of two or more pages.
            if (holder.pageCountTv != null && totalPageCount > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(ApplicationDelegate.getString(R.string._Pages, totalPageCount));
            }

            float ratio = ImageUtil.getImageRatioForFeedPage((int) page.getWidth(), (int) page.getHeight());
            int imageWidth = (int) (page.getWidth() * ratio);
            int imageHeight = (int) (page.getHeight() * ratio);
            int MAX_IMAGE_SIZE = context.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A zero side, e.g. a page with width 0, falls back to a square of the maximum size.
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = imageHeight = MAX_IMAGE_SIZE;
            } else if (imageWidth > MAX_IMAGE_SIZE || imageHeight > MAX_IMAGE_SIZE) {
                // The longer side is set to the maximum, and the other side comes from the page's
                // height-to-width ratio (or its inverse) times that maximum.
                if (imageWidth > imageHeight) {
                    imageWidth = MAX_IMAGE_SIZE;
                    imageHeight = (int) (page.getHeight() / page.getWidth() * MAX_IMAGE_SIZE);
                } else {
                    imageHeight = MAX_IMAGE_SIZE;
                    imageWidth = (int) (page.getWidth() / page.getHeight() * MAX_IMAGE_SIZE);
                }
            }

            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                holder.pic.setLayoutParams(params);
            }

            Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(imageWidth, imageHeight);

            if (autoPlayGif && page.isGif()) {
                // on a non-wifi connection, a large gif is only played on demand
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        // onClick reads the page from tag_key_1 and the image view from tag_key_2
                        // to start the GIF on demand.
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, holder.pic, placeHolder);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, imageWidth, imageHeight);
            }
        }
    }

    /**
     * Finds the page from the feed or the file's first page, and the creator from the page or the
     * file's original resource. It then shows 'Uploaded by' and the preview.
     */
    private void bindFileOwner(ViewHolder holder, DecoratedFeed vo, boolean autoPlayGif) {
        BinderFeed feed = vo.getOriginalFeed();
        BinderPage page = feed.getFirstPage();
        BinderFile doc = feed.getFile();

        if (page == null && doc != null) {
            page = doc.getFirstPage();
        }
        UserObject author = null;
        if (page != null) {
            author = page.getCreator();
        }
        if (author == null && doc != null) {
            BinderResource resource = doc.getOriginalResource();
            if (resource != null)
                author = resource.getCreator();
        }
        if (holder.objectOwner != null) {
            String authorName = UserNameUtil.getActorFullName(author);
            holder.objectOwner.setVisibility(TextUtils.isEmpty(authorName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(authorName)) {
                String strUploadBy = ApplicationDelegate.getString(R.string.Uploaded_by_, authorName);
                holder.objectOwner.setText(strUploadBy);
            }
        }

        bindFilePreview(holder, doc, page, autoPlayGif);
    }

    /**
     * Draws the page with the comment marker, from the thumbnail path when there is one, otherwise
     * from a blank whiteboard bitmap of the page's size. Both paths post the drawing to the
     * preview's queue. A deleted or missing page is only logged.
     */
    private void showPositionPreview(final ViewHolder holder, final BinderPage positionPage, final BinderPositionComment comment) {
        if (positionPage == null || positionPage.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        String imagePath = positionPage.getThumbnailPath();
        if (TextUtils.isEmpty(imagePath)) {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(positionPage);
                    holder.positionCommentPreview.showPositionComment(
                            AndroidUtils.toBitmap(placeHolder),
                            comment.getPagePosition(),
                            (int) positionPage.getWidth(),
                            (int) positionPage.getHeight(),
                            comment.getX(), comment.getY(),
                            positionPage.getRotation());
                }
            });
        } else {
            final String tempImagePath = imagePath;
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(
                            tempImagePath,
                            comment.getPagePosition(),
                            (int) positionPage.getWidth(),
                            (int) positionPage.getHeight(),
                            comment.getX(), comment.getY(),
                            positionPage.getRotation());
                }
            });
        }
    }

    /**
     * Shows the position preview in place of the picture container and tags it for clicks.
     */
    private void bindPositionComment(ViewHolder holder, BinderPage positionPage, BinderPositionComment comment, final DecoratedFeed vo) {
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);

        holder.positionCommentPreview.setTag(vo);
        showPositionPreview(holder, positionPage, comment);
    }

    /**
     * Shows the picture container with a preview of the page. A web link page without a thumbnail
     * gets the web link icon at wrap size. Other pages get a container no smaller than the reply
     * minimum size on either side, then a thumbnail or, for allowed GIFs, the original. A null
     * page hides the container, the picture and the owner line.
     */
    private void bindFilePreview(ViewHolder holder, BinderFile doc, BinderPage page, boolean autoPlayGif) {
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
        }

        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }

            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }
        } else {
            if (page.getType() == 60 && !page.hasThumbnail()) {
                ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.picContainer.setLayoutParams(params);
                holder.pic.setImageResource(R.drawable.weblink);
                holder.pic.setTag(R.id.glide_image_view_tag, "");
            } else {
                holder.pic.setVisibility(View.VISIBLE);
                float ratio = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(), (int) page.getHeight());
                int imageWidth = (int) (page.getWidth() * ratio);
                int imageHeight = (int) (page.getHeight() * ratio);

                if (imageWidth == 0 || imageHeight == 0) {
                    imageWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                    imageHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
                }

                if (holder.picContainer != null) {

                    int minSize = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                    ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();

                    // Example: a 40 by 300 image with a 64px minimum gives a 64 by 300 container.
                    params.width = (imageWidth < minSize) ? minSize : imageWidth;
                    params.height = (imageHeight < minSize) ? minSize : imageHeight;
                    holder.picContainer.setLayoutParams(params);
                }

                Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(imageWidth, imageHeight);

                if (autoPlayGif && page.isGif()) {
                    // on a non-wifi connection, a large gif is only played on demand
                    if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                        if (holder.playButton != null) {
                            holder.playButton.setVisibility(View.VISIBLE);
                            holder.playButton.setTag(R.id.tag_key_1, page);
                            holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                        }
                    } else {
                        if (holder.playButton != null) {
                            holder.playButton.setVisibility(View.GONE);
                        }
                        BinderPageUtil.showOriginalResource(page, holder.pic, placeHolder);
                    }
                } else {
                    MXImageLoader.loadPageThumbnail(page, holder.pic, imageWidth, imageHeight);
                }
            }
        }
    }

    /**
     * Shows the date above the row when its flag is set, using the system message colour when
     * configured.
     */
    private void bindTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        if (holder.timestamp == null || position >= checkedFlags.size()) {
            return;
        }

        if (plainTextColor != 0) {
            holder.timestamp.setTextColor(plainTextColor);
        }

        if (checkedFlags.get(position)) {
            long ts = feed.getTimestamp();
            holder.timestamp.setText(DateFormatUtil.formatDate(ts));
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            holder.timestamp.setVisibility(View.GONE);
        }
    }

    /**
     * Sets body and link colours for the feed's side on a rich text view or a plain TextView; 0
     * leaves the existing colour.
     */
    private void applyTextColors(DecoratedFeed vo, View tv) {
        if (vo == null || tv == null) {
            return;
        }

        int textColor;
        int linkColor;

        if (vo.isMyself()) {
            textColor = myTextColor;
            linkColor = lastReadPosition;
        } else {
            textColor = otherTextColor;
            linkColor = incomingTextColor;
        }

        if (tv instanceof FlexibleRichTextView) {
            if (textColor != 0) {
                ((FlexibleRichTextView) tv).setTextColor(textColor);
            }
            if (linkColor != 0) {
                ((FlexibleRichTextView) tv).setLinkTextColor(linkColor);
            }
        } else if (tv instanceof TextView) {
            if (textColor != 0){
                ((TextView) tv).setTextColor(textColor);
            }
            if (linkColor != 0){
                ((TextView) tv).setLinkTextColor(linkColor);
            }
        }
    }

    /**
     * Fills the transaction part of a feed item: title, subtitle, progress, expiry date and content.
     */
    private void bindTransaction(ViewHolder holder, DecoratedFeed feed, Context context) {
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

            // Transactions without a card count progress by action logs; card transactions count
            // it by step status.
            int status = transaction.getStatus();
            String card = transaction.getCard();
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
                // The expiry line shows only with a positive expiry date and a status below 30.
                holder.tranExpiryDateTv.setVisibility(expiryDate > 0 && status < 30 ? View.VISIBLE : View.GONE);
            }

            if (expiryDate > 0 && holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bg_expiring_text));
                holder.tranExpiryDateTv.setTextColor(this.context.getResources().getColor(R.color.mxGrey60));
                holder.tranExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_date) + " " + DateFormatUtil.formatDateTime(expiryDate, false));
            }

            if (!TextUtils.isEmpty(card)) {
                holder.flexibleRichTextView.setVisibility(View.GONE);
                // The branding colour is passed to CardsFactory before the card view is created.
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getBrandingColor());
                View view = CardsFactory.createFeedView(context, card, true, null);
                // Old card views are removed first, so a reused row shows only this transaction's
                // card.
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
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        String infoStr1 = null;
        String infoStr2 = null;
        int status = transaction.getStatus();

        // Statuses 30 and above show a finished state with the display status, an icon and fixed
        // texts. Status 30 gets the completed icon; 40 and 50 keep the canceled icon with their
        // own status style.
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

            // Example: steps sorted with orders 1, 2, 3 and statuses 20, 10, 0, with the current
            // user assigned to order 2. The first pending step sets minPendingOrder to 2, the
            // user's step sets myPendingOrder to 2 at index 2, and one step counts as done. Both
            // orders match and that step's status is 10, so the row reads 'Its your turn' with
            // progress 1 of 3.
            List<BinderTransaction.Step> steps = transaction.getSteps();
            TransactionUtil.sort(steps);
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
                        // Only the first pending step sets minPendingOrder; later pending steps
                        // with other order numbers leave it unchanged.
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
            // No pending step means DONE; pending steps with none belonging to the user mean
            // DISABLE.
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
                // myOrderIndex is 1-based, so subtracting 1 reads the user's step from the sorted
                // list.
                if (steps.get(myOrderIndex - 1).getStatus() == 20) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Youre_done);
                    infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
                } else if (steps.get(myOrderIndex - 1).getStatus() == 30) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Canceled);
                    infoStr2 = ApplicationDelegate.getString(R.string.Process_canceled);
                } else {
                    infoStr1 = ApplicationDelegate.getString(R.string.Its_your_turn);
                    infoStr2 = ApplicationDelegate.getString(R.string.Waiting_on_your_input);

                    if (holder.reviewButton != null) {
                        // The review button shows only while the transaction status is 10, and it
                        // carries the feed for onClick.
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
            // Progress counts every step when none is pending, else the steps that are not
            // pending.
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

            // Example: orders 1, 2, 3, where only order 1 has an action log and the user owns
            // order 3. Order 2 becomes minPendingOrder, order 3 is myPendingOrder, and doneCounter
            // is 1. One pending step, order 2, comes before the user, so the row reads 'Awaiting
            // input' with 1 before you.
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
                if (lastLog != null) {
                    doneCounter++;
                } else if (minPendingOrder == Integer.MIN_VALUE || minPendingOrder == step.getOrderNumber()) {
                    minPendingOrder = step.getOrderNumber();
                }

                BinderMember assignee = step.getAssignee();
                // Only the first step assigned to the user counts here, even if it is already
                // logged.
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
                // Logged steps are skipped, and nothing is counted when the user owns no step.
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
                if (steps.get(myOrderIndex - 1).getStatus() == 20) {
                    infoStr1 = ApplicationDelegate.getString(R.string.Youre_done);
                    infoStr2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneCounter);
                } else if (steps.get(myOrderIndex - 1).getStatus() == 30) {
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

    /**
     * Binds row kind 28, a contact card. A vCard already parsed onto the feed is shown at once.
     * Otherwise the feed's resource is downloaded with a ContactDownloadListener built from this
     * adapter, the resource, the feed and the holder. The resource is used without a null check.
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
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
            return;
        }

        BinderResource resource = feed.getOriginalFeed().getResource();
        resource.download(new ContactDownloadListener(this, resource, feed, holder));
    }

    /**
     * Fills the contact row from a parsed card. A null card, or any exception while reading it,
     * posts a switch of the feed to kind 8 plus a refresh, so the entry then shows as a plain
     * file.
     */
    void setVcfInfo(ViewHolder holder, DecoratedFeed feed, VCard vCard) {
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
            // Caches the card on the feed, so the next bind takes the early path in
            // bindVcfContact.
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
                // Only the first photo is used; with no photo, the avatar shows initials from the
                // given and family names.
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

    private void updateFavorite(ViewHolder holder, DecoratedFeed item) {
        if (item == null) {
            return;
        }
        if (holder.favorite != null) {
            holder.favorite.setVisibility(item.getOriginalFeed().isFavorite() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up the views most layouts share and registers the avatar and read status taps. Views a
     * layout lacks stay null.
     */
    private void initViews(ViewHolder holder, View convertView) {
        holder.externalIndicator = (ImageView) convertView.findViewById(R.id.external_indicator);
        holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_chat_sending);
        holder.contentContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            // The avatar gets a white border of width 2.
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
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

    /**
     * Finds the four status icons and tints them once for the feed's side.
     */
    private void initTaskViews(DecoratedFeed feed, ViewHolder holder, View convertView) {
        holder.priorityIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_checklist);
        applyIconColorFilter(feed, holder);
    }

    /**
     * Clears the container, marks the feed as showing attachments, adds one row per resource with
     * its index, and shows the divider.
     */
    private void showEmailAttachments(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }
        BinderFeed binderFeed = feed.getOriginalFeed();
        List<BinderResource> btResources = binderFeed.getEmailAttachments();
        if (btResources != null && btResources.size() > 0) {
            clearAttachments(holder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < btResources.size(); i++) {
                addAttachmentView(holder.attachmentContainer, btResources.get(i), feed, i);
            }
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
     * Inflates the own or other attachment row. The name sends EMAIL_RESOURCE and the share icon
     * sends EMAIL_RESOURCE_SHARE, both with this index. Share is hidden unless branding allows it
     * and, when a config exists, the config also enables file sharing.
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

                boolean hasShare = Branding.getInstance().hasShareOption();
                if (this.chatConfig != null) {
                    hasShare = hasShare && this.chatConfig.isShareFileEnabled();
                }

                if (!hasShare) {
                    shareView.setVisibility(View.GONE);
                }
            }
            parent.addView(attachmentView);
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
     * A row ends its group when it is the last row, when the next row is kind 20, 21, 3 or 30, or
     * when the next row has a different actor or a date header. Example: two same-day messages
     * from one user at positions 4 and 5 make isGroupEnd(4) false, and isGroupEnd(5) true if
     * position 6 is from someone else.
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
            // Both actors are read without null checks, so rows compared here need an actor.
            if (TextUtils.equals(currFeed.getActor().getUserId(), currUserFeed.getActor().getUserId())
                    && !checkedFlags.get(position + 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like isGroupEnd but looks at the previous row. Positions 0 and 1, and any index out of
     * range, count as first, and a date header on this row also starts a group.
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

    /**
     * Builds the inline icon for a sentence. The tint is the system colour for info kinds, the
     * secondary colour for quote icons in reply kinds 2, 24 and 25, and the title colour
     * otherwise. A tint of 0 keeps the drawable's current filter. QUOTE aligns to the bottom (0);
     * the others align to the baseline (1).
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
                // A file signed by someone else gets a new badge tinted with the branding colour
                // each time, so the branding filter never reaches the shared cached file badge.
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
     * Decodes the resource into a drawable and sets its bounds from the intrinsic size, because
     * ImageSpan sizes and draws the drawable from its bounds. A non-positive size is clamped to 0.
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
                    if (!binderMember.isMyself() && checkMember.getAccessedTime() > binderMember.getAccessedTime()) {
                        checkMember = binderMember;
                    }
                }
            }
            // With no other member ever found, no mark is shown.
            if (checkMember == null) {
                return;
            }
            if (holder.ivReadStatus != null) {
                holder.ivReadStatus.setVisibility(View.VISIBLE);
                holder.ivReadStatus.setImageResource(R.drawable.unread_status);
                if (checkMember.getAccessedTime() > feed.getCreatedTime()) {
                    holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    ColorFilter colorFilter = new LightingColorFilter(
                            0xFF000000, ApplicationDelegate.getColor(R.color.mxGrey60));
                    holder.ivReadStatus.setColorFilter(colorFilter);
                }
            }
        }
    }

    /**
     * A config, when present, decides alone; the feature flag applies only without one.
     */
    private boolean isReadStatusEnabled() {
        boolean enableStatus = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        if (chatConfig != null) {
            enableStatus = chatConfig.isReadReceiptEnabled();
        }
        return enableStatus;
    }

    /**
     * True only for kind 30 rows whose meet is a UC meet, or whose inner binder has exactly two
     * members and no scheduled start.
     */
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

    /**
     * bindView shows this for unknown kinds. Rows without a rich text view, such as kind 13, show
     * nothing.
     */
    private void showUnsupportedMessage(ViewHolder holder) {
        FlexibleRichTextView richTextView = holder.flexibleRichTextView;
        if (richTextView != null) {
            richTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    /**
     * After the base refresh, recomputes the own bubble colour: the external or normal resource
     * colour, replaced by the config's outgoing bubble colour when that is set. It also copies the
     * incoming bubble colour when set.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mDataProvider.isExternal()) {
            defaultTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            defaultTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);

        }
        if (highlightColor2 != 0) {
            defaultTextColor = highlightColor2;
        }
        if (commentColor != 0) {
            otherBubbleColor = commentColor;
        }
    }

    /**
     * Only one listener is kept; registering replaces the previous one.
     */
    public void registerNotification(ChatListViewAdapterNotification notification) {
        this.notificationListener = notification;
    }

    public void unregisterNotification() {
        this.notificationListener = null;
    }

    /**
     * Rebuilds checkedFlags from the last row backward. Each row's day is compared with the latest
     * day change seen after it; a change, an unread line (kind 16) or the header row (kind 14)
     * sets a flag. Each flag is inserted at the front, so it lands one index after its row and
     * marks the next row, and the first position always gets true. Example: days D1, D1, D2, D2
     * give [true, false, true, false].
     */
    public void updateTimeStamp() {
        checkedFlags.clear();
        if (getCount() > 0) {
            BinderFeed nextFeed;
            long nextTime = Long.MAX_VALUE;
            nextFeed = getItem(getCount() - 1).getOriginalFeed();
            if (nextFeed  != null) {
                nextTime = nextFeed.getTimestamp();
            }

            int i = getCount() - 2;
            while (i >= 0) {
                BinderFeed feed = null;
                DecoratedFeed decoratedFeed = getItem(i);
                if (decoratedFeed != null) {
                    feed = decoratedFeed.getOriginalFeed();
                }

                boolean checked = false;

                if (feed == null || decoratedFeed == null) {
                    checked = false;
                } else if (decoratedFeed.getFeedType() == 16) {
                    checked = true;
                } else if (decoratedFeed.getFeedType() == 14) {
                    checked = true;
                } else {
                    long now = feed.getTimestamp();
                    if(!DateFormatUtil.isSameDay(nextTime, now)) {
                        checked = true;
                        nextTime = now;
                    }
                }
                checkedFlags.add(0, checked);
                i--;
            }
            checkedFlags.add(0, true);
        }
    }

    /**
     * The id is just the position, so ids change when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Encodes kind and side as kind * 2 + left, with left 1 for others' rows. Kind 16 always uses
     * 0, and kind 30 depends on isOneOnOneMeet. Example: a meet row from someone else, kind 9,
     * gives 19. A null item returns -1, AdapterView's ignore value.
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFeed decoratedFeed = getItem(position);
        if (decoratedFeed == null) {
            return -1;
        }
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
        return decoratedFeed.getFeedType() * 2 + left;
    }

    /**
     * 64 covers kinds 0 to 31 for both sides, the full range of kind * 2 + left.
     */
    @Override
    public int getViewTypeCount() {
        //有多少种View
        return 64;
    }

    /**
     * Rebinds a row. It reads the holder and bubble background from the tags and tags every
     * clickable part with the current feed. It then binds the shared parts, dispatches on the
     * kind, and shapes the bubble and picture corners by grouping.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder)view.getTag(R.id.tag_key_2);
        GradientDrawable bubbleBg = (GradientDrawable)view.getTag(R.id.tag_key_1);
        DecoratedFeed decoratedFeed = getItem(position);
        BinderFeed feed;

        if (decoratedFeed == null) {
            return;
        } else {
            feed = decoratedFeed.getOriginalFeed();
        }

        // Every clickable part is re-tagged here because onClick reads the feed from the tapped
        // view's tag, and a reused view still carries the feed of its earlier row.
        if (holder.pic != null) {
            holder.pic.setTag(decoratedFeed);
        }
        if (holder.ivPlay != null) {
            holder.ivPlay.setTag(decoratedFeed);
        }
        if (holder.playButton != null) {
            holder.playButton.setTag(decoratedFeed);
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
        // Shared parts bind before the kind-specific part.
        bindTimestamp(holder, position, feed);
        bindAvatar(holder, decoratedFeed);
        updateExternalIndicator(holder, decoratedFeed);
        bindSenderNameAndTime(holder, decoratedFeed);

        updateReadStatus(holder, decoratedFeed);
        updateFavorite(holder, decoratedFeed);
        //update content layout
        boolean needUpdate = false;

        switch (decoratedFeed.getFeedType()) {
            case 0:
                bindAttachmentComment(holder, decoratedFeed);
                break;
            case 1:
                bindTextComment(holder, decoratedFeed);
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
                // needUpdate marks kinds with a picture whose corners follow the bubble shape.
                needUpdate = true;
                break;
            case 6:
                bindAudioFeed(holder, decoratedFeed, context);
                break;
            case 7:
                bindBookmarkFeed(holder, decoratedFeed, context);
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
                bindPositionComment(holder, decoratedFeed);
                break;
            case 17:
                setFeedPin(holder, decoratedFeed, context);
                break;
            case 18:
                bindTextFeed(holder, decoratedFeed, context);
                break;
            case 19:
                // prepareFeed only reads the feed, so kind 19 rows show just the shared parts.
                prepareFeed(holder, decoratedFeed);
                break;
            case 22:
                bindUpdatedNote(holder, decoratedFeed);
                break;
            case 24:
                bindFeedByType(holder, decoratedFeed, context);
                break;
            case 25:
                bindTodoFeed(holder, decoratedFeed, context);
                break;
            case 26:
                bindSignatureFile(holder, decoratedFeed);
                break;
            case 27:
                bindFlow(holder, decoratedFeed, context);
                break;
            case 28:
                needUpdate = true;
                bindVcfContact(holder, decoratedFeed, context);
                break;
            case 29:
                bindTransaction(holder, decoratedFeed, context);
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


        // setCornerRadii takes x and y radii for top-left, top-right, bottom-right and
        // bottom-left. Own bubbles square the bottom-right corner when first or alone, both right
        // corners in the middle of a group, and only the top-right corner on the last row. Others'
        // bubbles do the same on the left side. top and bottom record the radii later used for
        // pictures.
        float roundConner = this.context.getResources().getDimension(R.dimen.chat_bubble_radius);
        float top = 0;
        float bottom = 0;
        float[] r = null;
        if (bubbleBg != null) {
            if (decoratedFeed.isMyself()) {
                bubbleBg.setColor(defaultTextColor);
                if (isFirstInGroup(position) && !isGroupEnd(position)) {
                    top = roundConner;
                    bottom = roundConner;
                    r = new float[]{roundConner, roundConner, roundConner, roundConner, 0, 0, roundConner, roundConner};
                } else if (!isFirstInGroup(position) && !isGroupEnd(position)) {
                    top = roundConner;
                    r = new float[]{roundConner, roundConner, 0, 0, 0, 0, roundConner, roundConner};
                } else if (!isFirstInGroup(position) && isGroupEnd(position)) {
                    top = roundConner;
                    r = new float[]{roundConner, roundConner, 0, 0, roundConner, roundConner, roundConner, roundConner};
                } else {
                    top = roundConner;
                    bottom = roundConner;
                    r = new float[]{roundConner, roundConner, roundConner, roundConner, 0, 0, roundConner, roundConner};
                }
            } else {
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
        // Pictures take the top-left radius from top and the top-right radius from bottom, with
        // square lower corners. Example: an own middle row has top set and bottom 0, so only the
        // picture's top-left corner is rounded.
        if (needUpdate) {
            if (holder.picContainer != null && holder.picContainer.getBackground() != null) {
                GradientDrawable picBg = ((GradientDrawable)holder.picContainer.getBackground());
                picBg.setCornerRadii(new float[]{top, top, bottom, bottom, 0, 0, 0, 0});
            }

            if (holder.pic != null) {
                ((RoundImageView)holder.pic).setRadius(top, bottom, 0, 0);
            }
        }
        // Transaction rows get a new branding-coloured title background with the same corner rule,
        // but only when the layout gave the title a background.
        if (decoratedFeed.getFeedType() == 29
                && holder.title != null && holder.title.getBackground() != null) {
            Drawable background;
            GradientDrawable binderHeaderBg = new GradientDrawable();
            binderHeaderBg.setColor(OrgBranding.getInstance().getBrandingColor());
            binderHeaderBg.setCornerRadii(new float[]{top, top, bottom, bottom, 0, 0, 0, 0});
            background = binderHeaderBg;

            holder.title.setBackgroundDrawable(background);
        }
    }

    /**
     * Inflates the layout for the item's kind and side and fills a new ViewHolder with the views
     * that layout has. It registers this adapter as click and long-click listener, applies the
     * side colours once, and stores the bubble background and holder in the view tags for
     * bindView.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        DecoratedFeed feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        View view;
        GradientDrawable background = null;
        switch (feed.getFeedType()) {
            case 2:
            case 24:
            case 25:
            case 31:
                if (feed.isMyself()) {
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
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview)view.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                // Colours applied here stay for the view's life. Reuse only happens within one
                // view type, and the view type fixes the side.
                applyCommentColors(feed, holder);
                initViews(holder, view);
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
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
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
                        // The feed is read from the tag at tap time, so a reused view reports the
                        // row it currently shows.
                        DecoratedFeed bindingFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && bindingFeed != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, bindingFeed, v, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View v) {
                        // Ignore clicks while the bound feed is still in progress.
                        DecoratedFeed bindingFeedTmp = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (bindingFeedTmp != null && !bindingFeedTmp.isProgressDone()) {
                            return;
                        }

                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                        DecoratedFeed itemFeedTmp = bindingFeedTmp;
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
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                ((LinearLayout) holder.flexibleRichTextView).setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                applyTextColors(feed, holder.flexibleRichTextView);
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
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                // The page count is drawn at 60 percent opacity.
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
                view = android.view.View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 30:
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
                keepDefaultColors(feed, holder);
                background = (GradientDrawable) holder.contentContainer.getBackground();
                break;
            case 13:
                // Kind 13 is a bare spinner with an empty holder. bindView's default branch sends
                // it to showUnsupportedMessage, which finds no rich text view and does nothing.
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
                holder.text = (TextView) view.findViewById(R.id.tv_timer_counter);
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
                applyTextColors(feed, holder.flexibleRichTextView);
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
        view.setTag(R.id.tag_key_2, holder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * Routes taps on tagged views. Cancel works even during progress, but every other action is
     * ignored until the feed's progress is done. Most branches pick an event kind and reach one
     * shared notification with a null extra; some send their own notification and return.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        ChatListViewAdapterNotificationType notifType = null;
        Object extra = null;

        final Object tag = v.getTag();

        // Views without a DecoratedFeed tag are ignored.
        if (tag instanceof DecoratedFeed) {
            DecoratedFeed vo = (DecoratedFeed) v.getTag();

            if (vId == R.id.iv_cancel) {
                if (notificationListener != null) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, vo, v, v.getTag());
                }
                return;
            }
            if (vo != null && !vo.isProgressDone()) {
                return;
            }

            if (vId == R.id.iv_play_btn) {
                notifType = ChatListViewAdapterNotificationType.AUDIO;
            } else if (vId == R.id.iv_pic_src || vId == R.id.iv_video_src || vId == R.id.tv_file_name) {
                // blocked resources are not opened
                if (vo != null && vo.getOriginalFeed().getType() == 250)
                    return;

                // Signature rows open as SIGN; every other file-like row opens as PAGE.
                if (vo.getFeedType() == 22) {
                    notifType = ChatListViewAdapterNotificationType.SIGN;
                } else if (vo.getFeedType() == 7) {
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    // for now all files (including flows) are opened as if they are pages
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (vId == R.id.layout_info_container) {
                // Deleted feeds and type 250 do nothing on a container tap.
                if (vo == null || vo.isDeleted()) return;
                if (vo.getOriginalFeed().getType() == 250)
                    return;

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
                    if (vo == null || !vo.getOriginalFeed().isMeetDeleted()) {
                        notifType = ChatListViewAdapterNotificationType.FLOW;
                    } else return;
                } else if (vo.getFeedType() == 0 || vo.getFeedType() == 1) {
                    notifType = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                } else {
                    notifType = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (vId == R.id.avatar) {
                notifType = ChatListViewAdapterNotificationType.AVATAR;
            } else if (vId == R.id.tv_add_members) {
                if (notificationListener != null) {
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
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, v, v.getTag());
                }
                return;
            } else if (vId == R.id.iv_video_play_btn) {
                // A GIF page starts playback in place and hides the button; other pages send
                // VIDEO.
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
                if (feed.getType() == 606) {
                    if (feed.getTodoReference().isDeleted()) return;
                    notifType = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                } else {
                    if (feed.getFlowReference().isDeleted()) return;
                    notifType = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                }
            } else if (vId == R.id.iv_reply_base_object_pic_src) {
                // Kind 31 opens the flow; other reply kinds open the base object page.
                if (vo.getFeedType() == 31)
                    notifType = ChatListViewAdapterNotificationType.FLOW;
                else
                    notifType = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
            } else if (vId == R.id.iv_read_status) {
                // Opens the read receipt screen directly with a copy of the feed wrapped under the
                // key "BinderFeedVO". notifType stays null, so no event is sent.
                DecoratedFeed feedVO = (DecoratedFeed) v.getTag();
                BinderFeedVO vo1 = new BinderFeedVO();
                vo1.copyFrom(feedVO.getOriginalFeed());
                Bundle bundle = new Bundle();
                bundle.putParcelable("BinderFeedVO", Parcels.wrap(vo1));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), ReadReceiptsDetailFragment.class.getName(), bundle);
            } else if (vId == R.id.tv_save){
                notifType = ChatListViewAdapterNotificationType.SAVE_CONTACT;
            } else if (vId == R.id.layout_missed_call) {
                notifType = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
            } else if (vId == R.id.btn_review) {
                notifType = ChatListViewAdapterNotificationType.FLOW;
            }

            if (notificationListener != null && vo != null && notifType != null)
                notificationListener.onItemClick(notifType, vo, v, null);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int vId = v.getId();
        // The tag is cast without a type check, so every view registered for long clicks must
        // carry a DecoratedFeed or null.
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
        // Always returns true, so a long press on a registered view never reaches other handlers.
        return true;
    }

    /**
     * Finds the feed by identity, not equals, and returns the item after it, or null when it is
     * last or absent.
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
     * CHAT filters with the chat constraint. Any other type passes an empty constraint, which
     * isMatched accepts for every feed.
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
     * Recycles the held bitmaps, cancels pending tasks, drops the task map and clears several
     * drawable fields.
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

        if (asyncTasks != null && !asyncTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : asyncTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            // The map is null after this, so later cleanup calls skip the loop and no task can be
            // added.
            asyncTasks = null;
        }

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

    /**
     * Refreshes the list only when read status is on and the member who entered is the one whose
     * access time decides the read marks.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (!isReadStatusEnabled()) {
            return;
        }
        // refresh only when the watched member enters the binder
        if (checkMember != null && checkMember.getId().equals(status.member.getId())) {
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


    /**
     * One holder per inflated row, stored in the view tag. newView fills only the fields the
     * chosen layout has, so the others stay null, and binders check for null where a kind can lack
     * a view.
     */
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
        /**
         * Allocated only for email rows; index 0 is the divider above the attachment list.
         */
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
         * Releases the picture and avatar images through ImageRecycler.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    /**
     * NONE shows every feed; CHAT keeps only chat feeds.
     */
    public enum FilterType {
        NONE,
        CHAT
    }
}
