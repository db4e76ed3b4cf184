/*
 * Binds one entry of a binder flow list to a recycled row view. The constructor looks up every
 * known child view and wires click and long-click handlers. Many of those views may be absent from
 * a given row layout. onBindViewHolder fetches the DecoratedFeed for the position from
 * FlowDetailsAdapter and fills the shared header fields. It then dispatches on the adapter's data
 * view type to one of the bind helpers: voice, comment, reference, simple operation, feed content
 * or operation. Taps come back through onClick, which recovers the feed from the tapped view's
 * tag; audio and attachment taps go to OnFlowItemListener, and meet recordings are played
 * directly. setLines and setTruncateAt store text limits that later binds apply to the comment
 * view.
 */
package com.belrazo.binder.ui.flow;

import android.graphics.ColorFilter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The holder registers itself as the click listener for the play button, attachment name and play
 * layout, so one onClick serves all three, told apart by view id.
 */
public class FlowItemsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private static final String TAG = FlowItemsViewHolder.class.getSimpleName();
    /**
     * Adapter position drawn with the highlight background; 0 acts as none, so the first row can
     * never be highlighted.
     */
    private int highlightPosition = 0;
    private OnFlowItemListener listener;

    private NameAndTimeTextView nameAndTime;
    private MXAvatarImageView avatar;
    private ImageView externalIndicator;
    private TextView actorName;
    private TextView dateTime;

    private FlexibleRichTextView comment;
    private ImageView playButton;
    private ProgressBar progress;

    /**
     * Created for every row regardless of its layout, and updated with the feed's audio state when
     * a voice feed is bound.
     */
    public VoiceFeedHolder mVoiceCommentHolder;

    private ImageView operationIcon;
    private TextView infoText;

    private TextView subInfo;

    private TextView attachmentName;
    private TextView deleteInfo;
    private ImageView attachmentIcon;

    private LinearLayout playLayout;

    /**
     * Source of the DecoratedFeed for each position in onBindViewHolder.
     */
    private FlowDetailsAdapter adapter;
    /**
     * Comment line limit stored by setLines; 0 means unset, so the bind methods leave the view's
     * own limit in place.
     */
    private int maxLines;
    /**
     * Truncation mode stored by setTruncateAt; null means unset. Both limits are read only at bind
     * time.
     */
    private TextUtils.TruncateAt ellipsize;

    public FlowItemsViewHolder(View itemView, OnFlowItemListener listener, FlowDetailsAdapter adapter, int vt,
                               int highlightPosition, boolean readOnly) {
        // The base holder receives the inverse of readOnly.
        super(itemView, !readOnly);
        this.listener = listener;
        this.adapter = adapter;

        // findViewById returns null when the inflated layout lacks that id, which is why every
        // later use of these views is null-checked; one holder class serves several row layouts.
        nameAndTime = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        actorName = (TextView) itemView.findViewById(R.id.tv_actor_name);
        dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
        comment = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        progress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        mVoiceCommentHolder = new VoiceFeedHolder(itemView);
        operationIcon = (ImageView) itemView.findViewById(R.id.iv_operation);
        infoText = (TextView) itemView.findViewById(R.id.tv_info);
        subInfo = (TextView) itemView.findViewById(R.id.tv_sub_info);
        deleteInfo = (TextView) itemView.findViewById(R.id.tv_delete_info);
        attachmentIcon = (ImageView) itemView.findViewById(R.id.iv_attachment);
        attachmentName = (TextView) itemView.findViewById(R.id.tv_attachment_name);
        // A tap on the attachment name goes to onClick, which hands the DecoratedFeed stored in
        // its tag to the listener.
        if (attachmentName != null) {
            attachmentName.setOnClickListener(this);
        }
        playLayout = (LinearLayout) itemView.findViewById(R.id.btn_play_layout);
        this.highlightPosition = highlightPosition;
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // In read-only rows neither the attachment long press nor meet recording playback is
        // wired.
        if (!readOnly) {
            if (this.attachmentName != null) {
                this.attachmentName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Forwards the long press to the whole row, so the row's own long-click
                        // handling runs whichever child was pressed.
                        itemView.performLongClick();
                        return true;
                    }
                });
            }
            if (this.playLayout != null) {
                this.playLayout.setOnClickListener(this);
            }
        }
        if (this.comment != null) {
            comment.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            comment.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
            comment.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
            // Only image taps and long presses do anything here; the other callbacks are left
            // empty.
            FlexibleRichTextView.OnViewClickListener mListener = new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onRootViewClick(View rootView) {
                }

                @Override
                public boolean onRootViewLongClick(View rootView) {
                    itemView.performLongClick();
                    return true;
                }

                @Override
                public void onMxButtonClick(View view) {

                }

                @Override
                public void onImgClick(ImageView view) {
                    // The image view carries its source URL as its tag. An empty or missing tag is
                    // ignored, and a string that fails to parse as a URL only prints a stack
                    // trace.
                    String url = (String) view.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        URL imgUrl = null;
                        try {
                            imgUrl = new URL(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        UIDevice.openURL(ApplicationDelegate.getContext(), imgUrl);
                    }
                }

                @Override
                public void onQuoteButtonClick(View view, boolean diff) {
                }

                @Override
                public void onAttClick(Attachment attachment) {

                }
            };
            comment.setOnViewClickListener(mListener);
            ((LinearLayout) comment).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Binds a view type 107 row: the actor header plus the feed body from
     * BinderFlowUtil.getTransFeedContent, with any stored line limit and truncation applied first.
     */
    private void bindFeedContent(BinderFeed feed) {
        bindActor(feed);
        if (comment != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            comment.setText(BinderFlowUtil.getTransFeedContent(feed));
        }
    }

    /**
     * Binds a comment row. The actor comes from the feed and the text from the comment; a null
     * comment leaves the text view untouched.
     */
    private void bindCommentContent(BinderFeed binderFeed, BinderComment binderComment) {
        bindActor(binderFeed);
        if (comment != null && binderComment != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            String commentContent = BinderCommentUtil.getComment(binderComment);
            // An edited comment gets a fixed marker string appended to its content, and
            // FlexibleRichTextView receives it as part of the text.
            if (binderComment.isModified()) {
                String editTagString = "~!@#_EDIT_TAG_~!@#";
                commentContent += editTagString;
            }
            comment.setText(commentContent);
        }
    }

    /**
     * Fills the avatar, external indicator and actor name from the feed's actor. A null actor
     * gives a null avatar path and is still passed to the initials and indicator helpers.
     */
    private void bindActor(BinderFeed binderFeed) {
        BinderMember actor = binderFeed.getActor();
        String avatarPath = null;
        if (actor != null) {
            avatarPath = actor.getPicture();
        }

        if (externalIndicator != null) {
            externalIndicator.setVisibility(ExtUtils.canShowExtIndicator(actor) ? View.VISIBLE : View.GONE);
        }
        if (avatar != null) {
            avatar.setAvatarPicture(avatarPath, UserNameUtil.getInitials(actor));
        }

        if (actorName != null) {
            String name = BinderFeedUtil.getActorFullName(binderFeed);
            actorName.setText(name);
        }
    }

    private void bindTime(long time) {
        if (dateTime != null) {
            dateTime.setText(DateFormatUtil.formatTime(time));
        }
    }

    /**
     * Voice rows take the actor from the original feed but pass the whole decorated feed to
     * VoiceFeedHolder.updateAudioState.
     */
    private void bindVoiceFeed(DecoratedFeed feed) {
        BinderFeed origFeed = feed.getOriginalFeed();
        bindActor(origFeed);
        if (mVoiceCommentHolder != null) {
            mVoiceCommentHolder.updateAudioState(feed);
        }
    }

    /**
     * Plays the meet's recording URL through UIDevice.playVideo. Each missing link in the chain of
     * meet, resource and URL is logged as an error, and nothing plays.
     */
    private void playMeetRecording(UserBinder meetBoard) {
        if (meetBoard != null) {
            BinderResource resource = meetBoard.getMeetRecordResource();
            if (resource != null) {
                String uri = resource.getUrl();
                if (uri != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
        }
    }

    /**
     * Binds a view type 105 row. Order matters: the icon is set, infoText is reset to black, and
     * the type switch may recolour it or reveal extra views; only after that is the operation text
     * set as HTML.
     */
    private void bindOperation(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        bindOperationIcon(binderFeed);
        if (infoText != null) {
            infoText.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
        }
        switch (binderFeed.getType()) {
            // Type 1200 feeds carry a signature file. Without one the info text is cleared and the
            // method returns before getOperationInfo runs.
            case 1200:
                SignatureFile signatureFile = binderFeed.getSignatureFile();
                if (signatureFile == null) {
                    if (infoText != null) {
                        infoText.setText("");
                    }
                    return;
                }
                int status = signatureFile.getSignStatus();
                // 40: the signature file was declined
                if (status == 40) {
                    BinderSignee signee = binderFeed.getSignee();
                    // onBindViewHolder hides subInfo before calling here, so it shows only when a
                    // decline reason exists. The reason is wrapped in double quotes: Wrong date
                    // becomes "Wrong date".
                    if (subInfo != null && signee != null) {
                        String declineReason = signee.getDeclineReason();
                        if (!TextUtils.isEmpty(declineReason)) {
                            subInfo.setText("\"" + declineReason + "\"");
                            subInfo.setVisibility(View.VISIBLE);
                        } else {
                            subInfo.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Types 623 and 610 override the black info text with the danger colour.
            case 623:
            case 610:
                if (infoText != null) {
                    infoText.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                }
                break;
            // Type 804 reveals the play layout, which onBindViewHolder hid and tagged with the
            // item, so a tap on it plays the meet recording.
            case 804:
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }
        // The result of getOperationInfo is rendered through Html.fromHtml here, unlike
        // bindSimpleOperation, which sets the same result as plain text.
        String result = BinderFlowUtil.getOperationInfo(binderFeed);
        if (infoText != null) {
            infoText.setText(Html.fromHtml(result));
        }
    }

    /**
     * Binds a view type 106 row: the operation text is set as plain text, then the referenced
     * attachment is bound.
     */
    private void bindSimpleOperation(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        String info = BinderFlowUtil.getOperationInfo(binderFeed);
        if (infoText != null) {
            infoText.setText(info);
        }
        // Bind the referenced attachment
        bindReference(binderFeed);
    }

    /**
     * Maps the feed type to an icon and chooses a tint. For example, type 604 gives ic_user_s with
     * the branding colour filter. Type 803 gives ic_flow_end_meeting, first with a null filter and
     * then the meet filter.
     */
    private void bindOperationIcon(BinderFeed entry) {
        // 0 marks an unmapped type; the icon view is then left as it is, including any image from
        // an earlier bind.
        int res = 0;
        boolean isTinted = false;
        switch (entry.getType()) {
            case 104:
            case 262:
            case 638:
                res = R.drawable.ic_delete_msg;
                break;
            case 230:
            case 271:
                res = R.drawable.ic_annotation;
                break;
            case 240:
            case 270:
            case 1202:
            case 602:
            case 780:
            case 781:
                res = R.drawable.ic_flow_modify;
                isTinted = true;
                break;
            case 604:
            case 624:
                res = R.drawable.ic_user_s;
                isTinted = true;
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                res = R.drawable.ic_flow_remove_attachment;
                break;
            case 607:
            case 610:
            case 622:
            case 623:
                res = R.drawable.ic_calendar;
                break;
            case 608:
            case 625:
                res = R.drawable.ic_flow_todo_completed;
                isTinted = true;
                break;
            case 609:
            case 626:
                res = R.drawable.ic_flow_todo_reopened;
                isTinted = true;
                break;
            case 627:
                res = R.drawable.ic_flow_enable;
                break;
            case 628:
                res = R.drawable.ic_flow_disable;
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
                res = R.drawable.ic_check_list;
                break;
            case 800:
            case 802:
                res = R.drawable.ic_flow_start_meeting;
                break;
            case 803:
                res = R.drawable.ic_flow_end_meeting;
                break;
            case 804:
                res = R.drawable.ic_flow_meeting_recording;
                break;
            case 805:
                res = R.drawable.ic_flow_canceled_meet;
                break;
            case 806:
                res = R.drawable.ic_flow_rename_meeting;
                break;
            case 801:
                res = R.drawable.ic_flow_reschedule_meeting;
                break;
            // Type 1200 picks the declined or signed icon from the signature file's status; a
            // missing file falls back to the signed icon.
            case 1200:
                SignatureFile signatureFile = entry.getSignatureFile();
                // 40: the signature file was declined
                if (signatureFile != null && signatureFile.getSignStatus() == 40) {
                    res = R.drawable.ic_flow_declined;
                } else {
                    res = R.drawable.ic_flow_signed;
                }
                break;
            default:
                break;
        }

        if (operationIcon != null && res != 0) {
            operationIcon.setImageResource(res);
            if (operationIcon != null) {
                // A null filter clears any tint left on the recycled view when the icon is
                // untinted.
                ColorFilter cf = null;
                if (isTinted) {
                    cf = OrgBranding.getInstance().getBrandingColorFilter();
                }
                operationIcon.setColorFilter(cf);
            }
            // meet feed types range from 800 to 806
            boolean isMeet = entry.getType() >= 800
                    && entry.getType() <= 806;
            // Meet types 800 to 806 replace whatever filter was just set with the meet colour
            // filter, whether or not isTinted was set.
            if (operationIcon != null && isMeet) {
                operationIcon.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
            }
        }
    }

    private void bindReference(BinderFeed binderFeed) {
        bindActor(binderFeed);
        boolean deleted = false;
        EntityBase reference;
        if (binderFeed.getType() == 606) {
            BinderReference todoReference = binderFeed.getTodoReference();
            reference = todoReference;
            if (todoReference != null) {
                deleted = todoReference.isDeleted();
            }
        } else {
            FlowReference flowReference = binderFeed.getFlowReference();
            reference = flowReference;
            if (flowReference != null) {
                deleted = flowReference.isDeleted();
            }
        }

        if (reference != null) {
            String name = null;
            if (reference instanceof FlowReference) {
                FlowReference tmp = (FlowReference) reference;
                name = FlowReferenceUtil.getFileName(tmp);
            } else if (reference instanceof BinderReference) {
                BinderReference tmp = (BinderReference) reference;
                name = BinderReferenceUtil.getFileName(tmp);
            }
            // An empty name leaves the previous text in place.
            if (attachmentName != null && !TextUtils.isEmpty(name)) {
                attachmentName.setText(name);
            }
        }

        // Feeds that are not server feeds show the progress bar in place of the attachment icon.
        if (binderFeed.isServerFeed()) {
            if (attachmentIcon != null)
                attachmentIcon.setVisibility(View.VISIBLE);
            if (progress != null)
                progress.setVisibility(View.GONE);
        } else {
            if (attachmentIcon != null)
                attachmentIcon.setVisibility(View.GONE);
            if (progress != null)
                progress.setVisibility(View.VISIBLE);
        }
        // A deleted reference shows the delete notice and greys the name; otherwise the name takes
        // the branding colour.
        if (deleted) {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.VISIBLE);
            }
            attachmentName.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
        } else {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.GONE);
            }
            attachmentName.setTextColor(OrgBranding.getInstance().getBrandingColor());
        }
    }

    @Override
    public void onBindViewHolder(int position) {
        // Recycled holders get their background reset on every bind. For example, with
        // highlightPosition 5 only position 5 gets flow_list_item_bg, and highlightPosition 0
        // highlights nothing.
        if (position == highlightPosition && highlightPosition != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }
        final DecoratedFeed item = adapter.getItem(position);
        // The tag lets onClick recover the item from the tapped attachment name.
        if (attachmentName != null)
            attachmentName.setTag(item);
        BinderFeed origFeed = item.getOriginalFeed();
        // With no original feed, the row keeps only the background and tag set above; its other
        // views keep their earlier content.
        if (origFeed == null)
            return;
        bindTime(origFeed.getTimestamp());
        if (infoText != null) {
            // Resets the info colour, because bindOperation changes it on this recycled view.
            infoText.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        }
        if (nameAndTime != null) {
            String name = BinderFeedUtil.getActorFullName(origFeed);
            nameAndTime.setValues(name, DateFormatUtil.formatTime(origFeed.getTimestamp()));
        }
        // Dispatches on the type computed from the original feed; any unmatched type binds nothing
        // further.
        int vt = FlowDetailsAdapter.getDataViewType(origFeed);
        switch (vt) {
            case 103:
                bindVoiceFeed(item);
                break;
            case 102:
                BinderComment binderComment = BinderFeedUtil.getComment(origFeed);
                bindCommentContent(origFeed, binderComment);
                break;
            case 104:
                bindReference(origFeed);
                break;
            case 106:
                bindSimpleOperation(origFeed);
                break;
            case 107:
                bindFeedContent(origFeed);
                break;
            case 105:
                // Hides the optional views first; bindOperation shows them again only for type 804
                // or a declined signature.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(item);
                }
                if (subInfo != null) {
                    subInfo.setVisibility(View.GONE);
                }
                bindOperation(origFeed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Recovers the DecoratedFeed from the tapped view's tag, or null when the tag is something
     * else. It routes by view id: the play button and attachment name go to the listener, and the
     * play layout plays the meet recording directly.
     */
    @Override
    public void onClick(View v) {
        DecoratedFeed item = null;
        Object tag = v.getTag();
        if (tag instanceof DecoratedFeed) {
            item = (DecoratedFeed) tag;
        }
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null) {
                listener.onAudioCommentClick(v, item);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null) {
                listener.onAttachmentClick(v, item);
            }
        } else if (id == R.id.btn_play_layout) {
            playMeetRecording(item.getOriginalFeed().getMeet());
        }
    }

    /**
     * Implemented by the host to act on audio and attachment taps; item may be null when the
     * tapped view has no DecoratedFeed tag.
     */
    public interface OnFlowItemListener {
        void onAudioCommentClick(View v, DecoratedFeed item);

        void onAttachmentClick(View v, DecoratedFeed item);
    }

    /**
     * Stores the limit only; it reaches the comment view at the next feed or comment bind, not the
     * current one.
     */
    public void setLines(int lines) {
        this.maxLines = lines;
    }

    public void setTruncateAt(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }
}
