package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.VoiceComment;

import ezvcard.VCard;

/**
 * A feed as a row of the chat or flow list: the feed, the row type it is shown as, and what the list
 * keeps for it while it shows (the playback state of a voice message, a contact card once read).
 * <p>
 * Row types (mType; the list may change it, e.g. to show a .vcf file as a card): 0 voice message,
 * 1 text message, 2 page comment, 3 activity line, 5 copied file, 6 annotation, 7 web link, 8 file,
 * 9 meet, 10 e-mail, 11 to-do, 12 picture, 14 start of the chat, 15 position comment, 17 pin,
 * 18 due today, 20 removal line, 21 signing completed, 22 updated note, 23 join request,
 * 24 reply in a flow, 25 reply to a to-do, 26 signature file, 27 flow to-do, 28 contact card,
 * 29 transaction, 30 missed call, 31 transaction step. 13 (loading) and 16 (unread line) are the
 * list's own rows.
 */
public class DecoratedFeed {
    public int mType;

    private final BinderFeed feed;
    private final VoiceComment voiceComment;
    private VCard contactVCard;
    private boolean vCardHasParse;
    private boolean showingAttachment;

    private DecoratedFeed(BinderFeed feed) {
        this.feed = feed;
        BinderComment comment = comment(feed);
        voiceComment = comment != null && comment.hasMedia() ? new VoiceComment(comment.getMediaDuration()) : null;
        mType = typeOf(feed);
    }

    public static DecoratedFeed wrap(BinderFeed feed) {
        return new DecoratedFeed(feed);
    }

    /** Where the comment of a feed lives, by feed type (as BinderFeedUtil.getComment reads it). */
    private static BinderComment comment(BinderFeed feed) {
        switch (feed.getType()) {
            case 102:
                return feed.getBinderComment();
            case 260:
                return feed.getPageComment();
            case 605:
                return feed.getTodoComment();
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                return feed.getFlowComment();
            default:
                return null;
        }
    }

    private static int typeOf(BinderFeed feed) {
        int type = feed.getType();
        switch (type) {
            case 100:
                return 14;
            case 102:
                if (feed.isFlowReply()) {
                    return 24;
                }
                BinderComment comment = feed.getBinderComment();
                return comment != null && comment.hasMedia() ? 0 : 1;
            case 200:
            case 201: {
                BinderPage page = feed.getFirstPage();
                if (page != null && page.getType() == 60) {
                    return 7;
                }
                if (type == 201) {
                    return 5;
                }
                return page != null && page.getType() == 10 ? 12 : 8;
            }
            case 230:
                return 6;
            case 240:
                return 22;
            case 260:
                if (feed.isPositionCommentReplyFeed()) {
                    return 24;
                }
                return feed.isPositionCommentFeed() ? 15 : 2;
            case 300:
                return 10;
            case 600:
            case 602:
            case 604:
            case 607:
            case 608:
            case 609:
                return 11;
            case 605:
            case 606:
                return 25;
            case 610:
            case 623:
                return 18;
            case 622:
            case 624:
            case 625:
            case 626:
            case 627:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 740:
            case 780:
            case 781:
                return 27;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                return 24;
            case 800:
            case 801:
            case 802:
            case 804:
            case 806:
                return 9;
            case 803:
                // a meet that ended without being started is a missed call
                return feed.getMeetStartedTime() == 0 ? 30 : 9;
            case 900:
                return 17;
            case 1100:
            case 1110:
                return 23;
            case 1200: {
                SignatureFile file = feed.getSignatureFile();
                return file != null && file.getSignStatus() == 30 && !feed.isSelfSigned() ? 21 : 26;
            }
            case 1220:
                return 29;
            case 1222:
            case 1225:
            case 1227:
                return 31;
            case 250:
            case 603:
            case 628:
            case 742:
            case 805:
            case 1201:
            case 1221:
                return 20;
            default:
                return 3;
        }
    }

    public BinderFeed getOriginalFeed() {
        return feed;
    }

    public int getOriginalFeedType() {
        return feed.getType();
    }

    public int getFeedType() {
        return mType;
    }

    /** A message someone wrote in the chat (text or voice), not an activity. */
    public boolean isChatFeed() {
        return mType == 0 || mType == 1;
    }

    public boolean isMyself() {
        BinderMember actor = feed.getActor();
        return actor != null && actor.isMyself();
    }

    /** Whether the comment the feed carries has been deleted. */
    public boolean isDeleted() {
        BinderComment comment = comment(feed);
        return comment != null && comment.isDeleted();
    }

    /** Sending is done once the core has the feed. */
    public boolean isProgressDone() {
        return feed.isServerFeed();
    }

    /** A feed not on the server yet whose upload has not reached 100%. */
    public boolean isFileUploading() {
        return !feed.isServerFeed() && feed.getTotalProgress() < 100;
    }

    /** The voice message's playback state, for the play button; null for other feeds. */
    public Object getTag() {
        return voiceComment == null ? null : voiceComment.getAudioState();
    }

    public VoiceComment getVoiceComment() {
        return voiceComment;
    }

    public VCard getContactVCard() {
        return contactVCard;
    }

    public void setContactVCard(VCard contactVCard) {
        this.contactVCard = contactVCard;
    }

    public boolean isVCardHasParse() {
        return vCardHasParse;
    }

    public void setVCardHasParse(boolean vCardHasParse) {
        this.vCardHasParse = vCardHasParse;
    }

    public void setShowingAttachment(boolean showingAttachment) {
        this.showingAttachment = showingAttachment;
    }
}
