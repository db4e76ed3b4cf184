package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    /**
     * This single shared span greys the meet name for types 804 and 801 when no span colour is
     * configured.
     */
    private static final ForegroundColorSpan greyColorSpan;
    private ChatListViewAdapterNotification notificationListener;
    private Context context;
    /**
     * A value of 0 means "not configured" throughout binding. A colour that is literally 0 (fully
     * transparent) therefore cannot be chosen and falls back to the defaults.
     */
    private int myTextColor = 0;
    private int myTitleColor = 0;
    private int myTextColor2 = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int otherTextColor2 = 0;

    // Kinds of inline icon shown in a chat line.
    enum ChatIconType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Binds a meet feed. Every sub-view is first put back into a known state, so nothing from an
     * earlier binding of this holder shows through. After that, the feed type decides which parts
     * are turned back on.
     */
    private void bindMeetFeed(ViewHolder viewHolder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed != null) {
            TextView repeatView = viewHolder.meetRepeat;
            if (repeatView != null) {
                repeatView.setVisibility(8);
            }
            TextView textView = viewHolder.text;
            if (textView != null) {
                textView.setVisibility(8);
                viewHolder.text.setMaxLines(1);
                // Style 2 is italic. Passing the current typeface keeps its family and changes
                // only the style.
                viewHolder.text.setTypeface(viewHolder.text.getTypeface(), 2);
            }
            TextView titleView = viewHolder.title;
            if (titleView != null) {
                titleView.setVisibility(8);
                viewHolder.title.setTextColor(ApplicationDelegate.getColor(R.color.chat_text_color));
            }
            ViewGroup playContainer = viewHolder.playContainer;
            if (playContainer != null) {
                playContainer.setVisibility(8);
            }
            ViewGroup meetContainer = viewHolder.meetContainer;
            if (meetContainer != null) {
                meetContainer.setVisibility(0);
            }
            ViewGroup joinContainer = viewHolder.joinContainer;
            if (joinContainer != null) {
                joinContainer.setVisibility(8);
            }
            ViewGroup subInfoContainer = viewHolder.meetSubInfoContainer;
            if (subInfoContainer != null) {
                subInfoContainer.setVisibility(0);
            }
            TextView cancelInfoView = viewHolder.meetCancelInfo;
            if (cancelInfoView != null) {
                cancelInfoView.setVisibility(8);
            }
            TextView scheduledTimeView = viewHolder.meetScheduledTime;
            if (scheduledTimeView != null) {
                scheduledTimeView.setVisibility(8);
            }
            Space space = viewHolder.space;
            if (space != null) {
                space.setVisibility(0);
            }
            ImageView iconView = viewHolder.picSmall;
            if (iconView != null) {
                iconView.clearColorFilter();
            }
            BinderFeed originalFeed = decoratedFeed.getOriginalFeed();
            String actorFullName = BinderFeedUtil.getActorFullName(originalFeed);
            UserBinder userBinder = originalFeed.getMeet();
            String name = userBinder != null ? userBinder.getName() : null;
            if (TextUtils.isEmpty(name)) {
                name = originalFeed.getMeetTopic();
            }
            // A deleted meet shows only its greyed title and the cancel note, and no status icons.
            // The type-specific layout below is skipped.
            if (originalFeed.isMeetDeleted()) {
                TextView deletedInfoView = viewHolder.meetCancelInfo;
                if (deletedInfoView != null) {
                    deletedInfoView.setVisibility(0);
                }
                TextView deletedTitleView = viewHolder.title;
                if (deletedTitleView != null) {
                    deletedTitleView.setText(name);
                    viewHolder.title.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
                    viewHolder.title.setVisibility(0);
                }
                viewHolder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
                viewHolder.picSmall.setVisibility(8);
                Space deletedSpace = viewHolder.space;
                if (deletedSpace != null) {
                    deletedSpace.setVisibility(8);
                }
                bindStatusIcons(viewHolder, null);
                return;
            }
            viewHolder.meetCancelInfo.setVisibility(8);
            boolean showSchedule = true;
            boolean showDueIcon = true;
            boolean useIconText = false;
            boolean showStatus = false;
            int titleColor;
            int textColor;
            int spanColor;
            // The roles are mapped as follows: the title takes the *TextColor field, the body text
            // takes *TextColor2, and the span and repeat text take *TitleColor.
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
                    // The join layout is used only when the last meet status is 20 and the meet
                    // was started no earlier than its own start time. Otherwise the feed falls
                    // back to the regular meet layout with the Stared_x text.
                    if (originalFeed.getLastMeetStatus() == 20 && originalFeed.getMeetStartedTime() >= userBinder.getMeetStartTime()) {
                        // The meet is running: offer to join it
                        ViewGroup meetGroup = viewHolder.meetContainer;
                        if (meetGroup != null) {
                            meetGroup.setVisibility(8);
                        }
                        ViewGroup joinGroup = viewHolder.joinContainer;
                        if (joinGroup != null) {
                            joinGroup.setVisibility(0);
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
                            meetGroup.setVisibility(0);
                        }
                        ViewGroup joinGroup = viewHolder.joinContainer;
                        if (joinGroup != null) {
                            joinGroup.setVisibility(8);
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
                    useIconText = true;
                    showDueIcon = true;
                    showSchedule = false;
                    // Recordings replace the schedule with the play container and allow two lines
                    // of text instead of one.
                    textResId = R.string.flow_available_recording_for;
                    ViewGroup subInfoGroup = viewHolder.meetSubInfoContainer;
                    if (subInfoGroup != null) {
                        subInfoGroup.setVisibility(8);
                    }
                    ViewGroup playGroup = viewHolder.playContainer;
                    if (playGroup != null) {
                        playGroup.setVisibility(0);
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
                // Colours are applied only when configured. Otherwise the title keeps
                // chat_text_color from the reset above.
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
                    // The icon span covers exactly the 9 characters of "[ICONTAG]", starting where
                    // the tag was found in the formatted text, so the resource text may place the
                    // name anywhere. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either
                    // edge does not join the span.
                    spannableString.setSpan(createFeedIconSpan(decoratedFeed, ChatIconType.MEET), string.indexOf("[ICONTAG]"), string.indexOf("[ICONTAG]") + 9, 33);
                    if (!TextUtils.isEmpty(name)) {
                        if (spanColor != 0) {
                            // The colour span runs from just after the tag to the end of the text.
                            // With the tag at index 6 in a 20-character string, it covers
                            // characters 15 to 19, including the space before the name.
                            spannableString.setSpan(new ForegroundColorSpan(spanColor), string.indexOf("[ICONTAG]") + 9, string.length(), 33);
                        } else if (type == 804 || type == 801) {
                            spannableString.setSpan(greyColorSpan, string.indexOf("[ICONTAG]") + 9, string.length(), 33);
                        }
                    }
                    viewHolder.text.setText(spannableString);
                    viewHolder.text.setVisibility(0);
                } else {
                    TextView plainTitle = viewHolder.title;
                    if (plainTitle != null) {
                        plainTitle.setText(name);
                        viewHolder.title.setVisibility(0);
                    }
                }
                if (showSchedule) {
                    TextView timeView = viewHolder.meetScheduledTime;
                    if (timeView != null) {
                        timeView.setVisibility(0);
                        // Types 802 and 803 show the actual started time instead of the scheduled
                        // one. 802 shows only that time, and 803 appends the length from start to
                        // end.
                        if (type != 802 && type != 803) {
                            String formatDateTime = DateUtils.formatDateTime(getContext(), originalFeed.getMeetScheduledStartTime(), AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            long startTime;
                            long endTime;
                            // The date shown is always the feed's scheduled start. The duration
                            // comes from the meet's real start and end when the meet is present,
                            // and from the scheduled times otherwise.
                            if (userBinder != null) {
                                startTime = BinderUtil.getMeetRealStartTime(userBinder);
                                endTime = BinderUtil.getMeetRealEndTime(userBinder);
                            } else {
                                startTime = originalFeed.getMeetScheduledStartTime();
                                endTime = originalFeed.getMeetScheduledEndTime();
                            }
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
                        timeView.setVisibility(8);
                    }
                }
                if (showSchedule) {
                    TextView repeatTextView = viewHolder.meetRepeat;
                    if (repeatTextView != null) {
                        repeatTextView.setVisibility(8);
                        IcalFactory icalFactory;
                        RepeatEntity fromRRule;
                        // A repeat line is built only for types other than 802 and 803, and only
                        // when an iCal factory exists, the meet is present and its RRule parses to
                        // a RepeatEntity.
                        if (type != 802 && type != 803
                                && (icalFactory = ApplicationDelegate.getInstance().getIcalFactory()) != null
                                && userBinder != null
                                && (fromRRule = icalFactory.getProvider().fromRRule(userBinder.getRRule())) != null) {
                            String str = ApplicationDelegate.getString(R.string.Repeat) + " ";
                            // The text is set even for a non-repeating rule, but the view then
                            // stays hidden, because it was set to GONE just above.
                            if (fromRRule.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                                str = str + BinderUtil.getRepeatMeetFrequencyDescription(fromRRule);
                                viewHolder.meetRepeat.setVisibility(0);
                            }
                            String endText;
                            if (fromRRule.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                                endText = DateUtils.formatDateTime(this.context, fromRRule.getEndDate().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                            } else {
                                endText = this.context.getString(R.string.Never);
                            }
                            // This produces "Repeat <frequency> \n<End Repeat>: <end date or
                            // Never>". The end date uses abbreviated weekday and month with the
                            // year.
                            viewHolder.meetRepeat.setText(str + " \n" + this.context.getString(R.string.End_Repeat) + ": " + endText);
                        }
                    }
                } else {
                    TextView repeatTextView = viewHolder.meetRepeat;
                    if (repeatTextView != null) {
                        repeatTextView.setVisibility(8);
                    }
                }
            }
            if (viewHolder.picSmall != null) {
                // Both arguments are WRAP_CONTENT. New params are built on each bind, so a rule
                // added on an earlier bind does not carry over.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                int scheduleColor;
                if (showDueIcon) {
                    viewHolder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
                    viewHolder.picSmall.setColorFilter(ApplicationDelegate.getColor(R.color.mxGrey40));
                    // Rule 10 is ALIGN_PARENT_TOP, which pins the due icon to the top. Rule 15
                    // below is CENTER_VERTICAL and centres the meet icon.
                    layoutParams.addRule(10);
                    // With the due-date icon, the schedule and repeat text both take the title
                    // colour, falling back to chat_text_color when none is set. With the meet icon
                    // they take the span colour, falling back to mxGrey40's darker neighbour
                    // mxGrey60.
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
                viewHolder.picSmall.setVisibility(0);
                if (textColor != 0) {
                    // A multiply of 0xFF000000 keeps alpha and zeroes RGB, and textColor is then
                    // added, so the icon is tinted flat in textColor. This replaces the filter set
                    // a few lines above whenever a text colour is configured.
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
            // Status icons are drawn only for the types that set showStatus. All others get null
            // in place of the feed.
            if (showStatus) {
                bindStatusIcons(viewHolder, decoratedFeed);
            } else {
                bindStatusIcons(viewHolder, null);
            }
        }
    }

    /**
     * Binds a web-link page. The page is drawn only when the feed's first page exists and has type
     * 60. Any other case logs a warning and leaves the views as they were, apart from the status
     * icons.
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
                    viewHolder.picContainer.setVisibility(8);
                } else {
                    viewHolder.picContainer.setVisibility(0);
                    viewHolder.pic.setVisibility(0);
                    // The view is the page size scaled by the ratio. For example, a 400x300 page
                    // with a ratio of 0.5 gives a 200x150 view, and the thumbnail is loaded at
                    // that same size.
                    float imageRatioForWebLinkPage = ImageUtil.getImageRatioForWebLinkPage((int) firstPage.getWidth(), (int) firstPage.getHeight());
                    int width = (int) (firstPage.getWidth() * imageRatioForWebLinkPage);
                    int height = (int) (firstPage.getHeight() * imageRatioForWebLinkPage);
                    ImageView imageView = viewHolder.pic;
                    if (imageView != null) {
                        // This cast requires the image view to sit in a RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        viewHolder.pic.setLayoutParams(layoutParams);
                    }
                    MXImageLoader.loadPageThumbnail(firstPage, viewHolder.pic, width, height);
                    onlyUrl = false;
                }
                if (TextUtils.isEmpty(title)) {
                    viewHolder.title.setVisibility(8);
                } else {
                    viewHolder.title.setVisibility(0);
                    viewHolder.title.setText(title);
                    onlyUrl = false;
                }
                if (TextUtils.isEmpty(description)) {
                    viewHolder.subtext.setVisibility(8);
                } else {
                    viewHolder.subtext.setVisibility(0);
                    viewHolder.subtext.setText(description);
                    onlyUrl = false;
                }
                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
                    viewHolder.weblinkUrl.setVisibility(8);
                } else {
                    viewHolder.weblinkUrl.setVisibility(0);
                    if (onlyUrl) {
                        // When the URL is shown alone, it may wrap over several lines without an
                        // ellipsis, and mask 15 (Linkify.ALL) links web, email, phone and map
                        // text. Next to other content it is cut to one ellipsized line with no
                        // auto-links.
                        viewHolder.weblinkUrl.setSingleLine(false);
                        viewHolder.weblinkUrl.setEllipsize(null);
                        viewHolder.weblinkUrl.setAutoLinkMask(15);
                    } else {
                        viewHolder.weblinkUrl.setSingleLine();
                        viewHolder.weblinkUrl.setEllipsize(TextUtils.TruncateAt.END);
                        viewHolder.weblinkUrl.setAutoLinkMask(0);
                    }
                    viewHolder.weblinkUrl.setText(url);
                }
            }
            bindStatusIcons(viewHolder, decoratedFeed);
        }
    }
}
