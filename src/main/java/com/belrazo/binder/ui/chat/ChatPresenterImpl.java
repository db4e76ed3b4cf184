/*
 * Drives one conversation screen. Interactors built from the conversation update ChatView through
 * their callbacks, and user actions and bus events become interactor requests. Calls come in
 * order: initialize builds the interactors and registers on the bus, onViewCreate starts the
 * binder load, onBinderLoadSuccess starts the subscriptions and the first feed load, and cleanup
 * tears everything down. A LinkedList of feeds mirrors the window the view shows. Reloads replace
 * it, loadMoreFeeds grows either end, and live feeds are appended only once loadingNewest is set.
 * Copy and share actions store a pending item that a later bus event uses and then clears.
 */
package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.helper.StringUtil;
import org.parceler.Parcels;

/**
 * UI presenter class for feed list.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder>
    implements ChatPresenter, BinderChatProvider, BinderInteractor.OnBinderCallback, PageElementsDataProvider,
    BinderFeedsInteractor.OnBinderFeedCallback, BinderFileFolderInteractor.OnSignatureFileCallback,
    BinderInteractor.OnTransactionCallback {

    private static final String LOG_TAG = ChatPresenterImpl.class.getSimpleName();

    /**
     * Created in initialize through the factory methods below and set to null in cleanup. Most
     * methods check these for null, so a call made after cleanup does nothing instead of failing.
     */
    private BinderInteractor binderInteractor;
    private BinderFeedsInteractor feedsInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * The conversation passed to initialize. Its binder id seeds binderObject, and it is read for
     * ownership, display title, download paths and marking messages as read.
     */
    private UserBinder binder;
    /**
     * Pending copy of one feed's resource. setCopiedFeed stores it and bus event 119 with module 2
     * uses it. It is cleared on success, on error, or when the event carries no target binder.
     */
    private BinderFeed copiedFeed;
    /**
     * Pending file copy, the counterpart of copiedFeed for bus event 124 with module 2. It is
     * cleared the same way once the copy finishes or when there is no target.
     */
    private List<BinderFile> copiedFiles;
    /**
     * Remembered by fetchPublicViewUrlForShare so that bus event 112 with link type 2 knows which
     * resource to email. Cleared when that email request completes or fails.
     */
    private BinderResource sharedResource;
    /**
     * Remembered by requestFilePublicViewUrlForShare so that bus event 112 with link type 1 knows
     * which file to email. Cleared when that email request completes or fails.
     */
    private BinderFile sharedFile;
    /**
     * Created in initialize holding only the binder id and handed to the feeds and file/folder
     * interactors. The badge, privilege and delegate checks later read members, owner and access
     * type from it.
     */
    private BinderObject binderObject;
    /**
     * Replaced wholesale by the subscribeSignatureFiles result, then patched by the
     * onSignatureFiles callbacks. updatePendingSignatures counts from this list.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * Replaced by the subscribeTransactions result and patched by the onBinderTransactions
     * callbacks. A null list counts as zero pending transactions.
     */
    private List<BinderTransaction> transactions;
    /**
     * Looked up in onViewCreate under the binder id and the key "ChatController". It supplies the
     * host's listeners and text filter, and stays null when nothing is registered under that id.
     */
    private ChatControllerImpl chatController;
    /**
     * The three privilege sets are filled by fetchBinderMemberPrivileges.
     * getBinderMemberPrivileges returns one of them depending on the binder's access type, and
     * they stay null until that fetch answers.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Set from the "has_board_owner_delegate" entry of the owner capability map. It stays false
     * until that fetch completes or when the key is absent.
     */
    private boolean ownerHasDelegate;
    /**
     * Tag map from the "tags" entry of the owner capability map. In the has… feature checks, a
     * present key turns the feature off unless its value is exactly "1". A null map or a missing
     * key leaves the feature on.
     */
    private Map<String, String> binderTags;
    /**
     * Anchor for the first window; see setEntityBase. A non-null value makes the next reloadFeeds
     * load around this sequence; the reloads after it load the newest feeds.
     */
    private Long baseFeedSequence = null;
    /**
     * Entity to centre the first window on, set by setEntityBase when a type is given. reloadFeeds
     * resolves it to a feed sequence through fetchEntityBySequence and then clears both fields.
     */
    private String entityType = null;
    private Long entitySequence = null;

    /**
     * Page size for feed loads in both directions. It is also the floor and the increment for the
     * backward count in loadMoreFeeds.
     */
    public static final int LOAD_FEED_BACKWARD_COUNT = 30;
    /**
     * Local copy of the feed window shown by the view. Backward loads insert at index 0 and
     * forward loads append at the end, so the first and last entries are the anchors for the next
     * loadMoreFeeds.
     */
    private final LinkedList<BinderFeed> feeds = new LinkedList<>();
    /**
     * True once the window reaches the newest feed: after a reload with no anchor, or after an
     * empty forward page. While it is true, onBinderFeedsCreated appends live feeds to the window
     * and loadMoreFeeds(false) returns at once.
     */
    private boolean loadingNewest = false;
    /**
     * Mirrors the isUpToDate flag of onBinderLoadSuccess and becomes true in onBinderUpToDate.
     * isBinderUpToDate reads it.
     */
    private boolean binderUpToDate = false;

    /**
     * Checks identity first and falls back to BinderUtil.isSameUserBinder, so two distinct objects
     * for the same conversation also count as equal. A null argument is always false. The copy
     * callbacks use it to tell the view whether the target was this conversation.
     */
    private boolean isSameBinder(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        return binder == this.binder ? true : BinderUtil.isSameUserBinder(this.binder, binder);
    }

    /**
     * Returns the display-name column of the first row, or "" when there is no row, no such
     * column, or any exception. A null cursor from query ends up in the catch through moveToFirst
     * and also yields "". The finally block closes the cursor only when it is non-null.
     */
    private String getDisplayName(ContentResolver contentResolver, Uri uri) {
        Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
        /*
         * Read the display name column of the first row in the Cursor.
         */
        String name = "";
        try {
            if (returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = returnCursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return name;
    }

    /**
     * Subscribes to pending invites and only refreshes the badge on completion; the delivered
     * collection itself is not kept. Errors are only logged.
     */
    private void subscribeInvites() {
        if (feedsInteractor != null) {
            feedsInteractor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> binderFeeds) {
                    Log.i(LOG_TAG, "subscribePendingInvites(), completed");
                    updatePendingInvitesBadge();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "subscribePendingInvites(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    private void updatePendingInvitesBadge() {
        if (binderObject != null) {
            BinderMember member = binderObject.getMyselfInBinder();
            if (mView == null) {
                return;
            }
            if (member != null && ((member.isOwner() && MyProfileInteractorImpl.getInstance().hasDelegate())
                    || (member.isDelegate() && ownerHasDelegate())
                    || binderObject.isMemberApproveEnabled())) {
                mView.showPendingInvites(binderObject.getPendingInvitesCount());
            } else {
                mView.showPendingInvites(0);
            }
        }
    }

    /**
     * Re-reads write permission from the binder interactor and redraws the send bar and the list,
     * because per-feed actions may depend on the same permission.
     */
    private void refreshSendState() {
        if (mView != null) {
            boolean isEnabled = binderInteractor.canWrite();
            mView.refreshSendChatUI(isEnabled);
            mView.notifyListDataChanged();
        }
    }

    /**
     * Called when members are deleted. If no remaining member is flagged as myself, the host's
     * chat-delete listener is told, so removal of the current user closes the chat on the host
     * side.
     */
    private void checkMembership() {
        if (binderInteractor == null) {
            return;
        }
        boolean memberFound = false;
        BinderObject binder = binderInteractor.getBinder();
        List<BinderMember> members = binder.getMembers();
        for (BinderMember member : members) {
            if (member.isMyself()) {
                memberFound = true;
                break;
            }
        }
        if (!memberFound) {
            notifyChatDeleted();
        }
    }

    /**
     * Requires both a view and a chat controller. The listener receives a null event argument.
     */
    private void notifyChatDeleted() {
        if (mView == null || chatController == null) {
            return;
        }
        if (chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        }
    }

    /**
     * Counts signature files whose sign status is 20 and whose current signee's actor is myself.
     * The view receives that count, or 0 when none match.
     */
    private void updatePendingSignatures() {
        List<SignatureFile> pendingFiles = new ArrayList<>();
        for (SignatureFile file : signatureFiles) {
            if (file.getSignStatus() == 20 && file.getCurrentSignee() != null
                    && file.getCurrentSignee().getActor().isMyself()) {
                pendingFiles.add(file);
            }
        }
        if (pendingFiles.size() > 0) {
            mView.showPendingDocuments(pendingFiles.size());
        } else {
            mView.showPendingDocuments(0);
        }
    }

    /**
     * Counts transactions assigned to me with status 30 or lower. Null entries and a null list are
     * skipped, so the view then receives 0.
     */
    private void updatePendingTransactions() {
        List<BinderTransaction> pendingTrans = new ArrayList<>();
        if (transactions != null) {
            for (BinderTransaction trans : transactions) {
                if (trans != null && trans.isAssignedToMe() && trans.getStatus() <= 30) {
                    pendingTrans.add(trans);
                }
            }
        }
        if (pendingTrans.size() > 0) {
            mView.showPendingTransactions(pendingTrans.size());
        } else {
            mView.showPendingTransactions(0);
        }
    }

    /**
     * Package-private factory hooks called from initialize. Code in the same package can override
     * them to supply other interactor implementations.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }

    BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder d1) {
        BusProvider.getInstance().register(this);
        binder = d1;
        feedsInteractor = createFeedsInteractor();

        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        feedsInteractor.init(binderObject, this);
        binderInteractor = makeBinderInteractor();
        fileFolderInteractor = createFileFolderInteractor();
    }

    @Override
    public void setCopiedFeed(BinderFeed feed) {
        this.copiedFeed = feed;
    }

    @Override
    public void setCopiedFiles(List<BinderFile> copiedFiles) {
        this.copiedFiles = copiedFiles;
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        Log.d(LOG_TAG, "onBinderFeedsCreated()");

        if (mView != null) {
            if (!loadingNewest || !mView.isLastPosition()) {
                mView.showNewMessageBadge(true, feeds.size());
            }
            mView.notifyItemsAdded(feeds, loadingNewest);
            if (loadingNewest) {
                this.feeds.addAll(feeds);
            }
            updatePendingInvitesBadge();
        }

        // If any created feed is a server feed while the app is in the foreground, the
        // conversation is marked as read once.
        if (ApplicationDelegate.getInstance().isForeground() && feeds != null && feeds.size() > 0) {
            for (BinderFeed feed : feeds) {
                if (feed.isServerFeed()) {
                    clearUnreadMessages();
                    break;
                }
            }
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        Log.d(LOG_TAG, "onBinderFeedsUpdated()");

        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
            updatePendingInvitesBadge();
        }

        if (ApplicationDelegate.getInstance().isForeground() && feeds != null && feeds.size() > 0) {
            for (BinderFeed feed : feeds) {
                if (feed.isServerFeed()) {
                    clearUnreadMessages();
                    break;
                }
            }
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        Log.d(LOG_TAG, "onBinderFeedsDeleted()");
        if (mView != null) {
            this.feeds.removeAll(feeds);
            mView.notifyItemsDeleted(feeds);
        }
    }

    @Override
    public void onBinderTooManyFeeds() {
        Log.d(LOG_TAG, "onBinderTooManyFeeds()");
        if (isLoadNewest()) {
            reloadFeeds();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        copiedFeed = null;
        copiedFiles = null;
        sharedResource = null;
        sharedFile = null;
        if (pageElementsInteractor != null) {
            pageElementsInteractor.cleanup();
            pageElementsInteractor = null;
        }
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);
        showProgress();
        binderInteractor.init(this);
        binderInteractor.setOnTransactionCallback(this);
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor.load(binder, null);

        ChatControllerImpl cc = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        chatController = cc;
        if (null != cc) {
            OnCustomChatContentListener customChatContentListener = cc.getCustomChatContentListener();
            feedsInteractor.setCustomChatContentListener(customChatContentListener);
            fileFolderInteractor.setCustomChatContentListener(customChatContentListener);
        }
    }

    @Override
    public String getFeedContentText(BinderFeed feed) {
        String actorName = BinderFeedUtil.getActorName(feed);

        String text = null;
        switch (feed.getType()) {
        case 200:
        case 201: {
            int feedType = BinderFeedUtil.getFeedPageCreateSubType(feed);
            switch (feedType) {
            case 6: {
                BinderResource resource = feed.getResource();
                if (resource != null && !TextUtils.isEmpty(resource.getName())) {
                    text = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, resource.getName());
                } else {
                    text = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                }
                break;
            }
            default:
                return text;
            }
            break;
        }

        case 500: {
            BinderMember member = feed.getActor();
            BinderMember effectedUser = feed.getEffectedUser();
            // A missing actor, a missing effected user, or the same user id on both picks the
            // joined string. Otherwise an effected user with login type 100 picks the bot string.
            // Any other user gets the invite string with every effected full name joined by ", ",
            // for example "Ann, Bob".
            if (member == null || effectedUser == null || StringUtils.equals(member.getUserId(), effectedUser.getUserId())) {
                text = ApplicationDelegate.getString(R.string.joined, actorName);
            } else {
                if (effectedUser.getLoginType() == 100) {
                    text = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    String effcetedUsers = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                    text = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, effcetedUsers);
                }
            }
            break;
        }

        case 501: {
            text = ApplicationDelegate.getString(R.string.Msg_Leave_Binder, actorName, BinderUtil.getDisplayTitle(this.binder));
            break;
        }

        case 502: {
            // An empty name list falls back to the Member string, so the invite text never has a
            // blank slot.
            String effectedUsers = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            BinderMember effectedUser = feed.getEffectedUser();
            if (effectedUser != null && effectedUser.getLoginType() == 100) {
                text = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, effectedUsers);
            } else {
                if (TextUtils.isEmpty(effectedUsers))
                    effectedUsers = ApplicationDelegate.getString(R.string.Member);
                text = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, effectedUsers);
            }
            break;
        }

        case 503: {
            text = ApplicationDelegate.getString(R.string.declined_to_join, actorName);
            break;
        }

        case 504:
        // Both types share one text. The effected user's login type 100 picks the bot variant.
        case 505: {
            BinderMember effectedUser = feed.getEffectedUser();
            if (effectedUser != null && effectedUser.getLoginType() == 100) {
                text = ApplicationDelegate.getString(R.string.feed_relationship_remove_bot, actorName, BinderFeedUtil.getEffectUserName(feed));
            } else {
                text = ApplicationDelegate.getString(R.string.feed_relationship_remove, actorName, BinderFeedUtil.getEffectUserName(feed));
            }
            break;
        }

        case 506: {
            // A viewer gets the viewer string. An editor gets the delegate string when also a
            // delegate, otherwise the editor string. Any other role, or a missing effected user,
            // gets the generic role-changed text.
            BinderMember effectedUser = feed.getEffectedUser();
            if (effectedUser != null) {
                if (effectedUser.isViewer()) {
                    text = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorName, BinderFeedUtil.getEffectUserName(feed));
                } else if (effectedUser.isEditor()) {
                    int role = effectedUser.isDelegate() ? R.string.x_changed_role_to_delegate : R.string.x_changed_role_to_editor;
                    text = ApplicationDelegate.getString(role, actorName, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    text = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectUserName(feed));
                }
            } else {
                text = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectUserName(feed));
            }
            break;
        }

        case 101: {
            text = ApplicationDelegate.getString(R.string.renamed_this_binder_to, actorName);
            break;
        }

        case 100: {
            text = ApplicationDelegate.getString(R.string.user_started_this_conversation, actorName);
            break;
        }

        case 250: {
            // File names are joined with " , " (spaces on both sides), unlike the ", " used for
            // member names elsewhere in this method.
            List<BinderFile> files = feed.getFiles();
            List<String> fileNames = new ArrayList<>();
            for (BinderFile file : files) {
                fileNames.add(file.getName());
            }
            String fileNamesStr = StringUtil.join(fileNames, " , ");
            text = ApplicationDelegate.getString(R.string.feed_pages_delete, actorName, fileNamesStr);
            break;
        }

        case 104: {
            // The enable_recall flag picks between the recalled and the deleted wording for the
            // same feed type.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                text = ApplicationDelegate.getString(R.string.recalled_a_message, actorName);
            } else {
                text = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
            }
            break;
        }

        case 240: {
            // A page count above 1 picks the plural string with the count; 1 or less picks the
            // single-page string without a count.
            if (feed.getPageCount() > 1) {
                text = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
            } else {
                text = ApplicationDelegate.getString(R.string.viewed_a_page);
            }
            break;
        }

        case 700: {
            String folderName = feed.getFolderName();
            text = ApplicationDelegate.getString(R.string.created_a_folder_, actorName, folderName);
            break;
        }

        case 701: {
            String folderName = feed.getFolderName();
            text = ApplicationDelegate.getString(R.string.renamed_a_folder_to, actorName, folderName);
            break;
        }

        case 703: {
            String folderName = feed.getFolderName();
            text = ApplicationDelegate.getString(R.string.deleted_a_folder_, actorName, folderName);
            break;
        }

        case 270: {
            String fileName = feed.getFeedFileName();
            text = ApplicationDelegate.getString(R.string.renamed_a_file_, actorName, fileName);
            break;
        }

        case 272: {
            // This text takes only the path, without the actor name. An empty path picks the
            // variant without a name.
            String fullPath = feed.getFileName();
            if (!TextUtils.isEmpty(fullPath)) {
                text = ApplicationDelegate.getString(R.string.moved_a_file_, fullPath);
            } else {
                text = ApplicationDelegate.getString(R.string.moved_a_file);
            }

            break;
        }

        case 1210: {
            // A bot user with login type 100 picks the bot wording; a missing bot user or any
            // other login type picks the integration wording.
            BinderMember bot = feed.getBotUser();
            if (bot != null && bot.getLoginType() == 100) {
                text = ApplicationDelegate.getString(R.string.feed_bot_create, actorName);
            } else {
                text = ApplicationDelegate.getString(R.string.feed_integration_create, actorName);
            }
            break;
        }

        case 1211: {
            BinderMember bot = feed.getBotUser();
            if (bot != null && bot.getLoginType() == 100) {
                text = ApplicationDelegate.getString(R.string.feed_bot_delete, actorName);
            } else {
                text = ApplicationDelegate.getString(R.string.feed_integration_delete, actorName);
            }
            break;
        }

        case 1201: {
            String fileName = SignUtils.getSignatureFileName(feed);
            text = ApplicationDelegate.getString(R.string.deleted, actorName, fileName);
            break;
        }

        case 1202: {
            String fileName = feed.getFeedSignatureFileName();
            text = ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorName, fileName);
            break;
        }

        case 606: {
            String fileName = BinderReferenceUtil.getFileName(feed.getTodoReference());
            text = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorName, fileName);
            break;
        }

        case 1100:
        // Type 1100 selects the invite strings and 1110 the remove strings. The missing delegate
        // name becomes "" so the placeholder is filled. Status 10 passes no delegate name,
        // statuses 20 and 30 pass it, and any other status gives "".
        case 1110: {
            boolean invite = feed.getType() == 1100;

            String effectedUsers = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            BinderMember delegate = feed.getDelegate();
            String delegateName = null;
            if (delegate != null) {
                delegateName = UserNameUtil.getActorFullName(delegate);
            }
            if (StringUtils.isEmpty(delegateName))
                delegateName = "";
            switch (feed.getStatus()) {
            case 10:
                text = ApplicationDelegate.getString(invite ? R.string.FR_invite_waiting_approval : R.string.FR_remove_waiting_approval,
                        actorName, effectedUsers, BinderUtil.getDisplayTitle(this.binder));
                break;
            case 20:
                text = ApplicationDelegate.getString(invite ? R.string.FR_invite_approved : R.string.FR_remove_approved,
                        actorName, effectedUsers, BinderUtil.getDisplayTitle(this.binder), delegateName);
                break;
            case 30:
                text = ApplicationDelegate.getString(invite ? R.string.FR_invite_rejected : R.string.FR_remove_rejected,
                        actorName, effectedUsers, BinderUtil.getDisplayTitle(this.binder), delegateName);
                break;
            default:
                text = "";
                break;
            }
            break;
        }
        default:
            text = "";
            break;
        }
        return text;
    }

    @Override
    public boolean canAnnotate(BinderFeed feed) {
        if (this.binder == null) {
            return false;
        }
        if (!canWrite()) {
            return false;
        }
        BinderPage page = feed.getFirstPage();
        if (page != null) {
            return BinderPageUtil.isAnnotationAvailable(page);
        }
        return false;
    }

    @Override
    public String getBinderDescription(BinderFeed feed) {
        String ownerName = null;
        if (binderObject.getOwner() != null) {
            ownerName = binderObject.getOwner().getName();
        }
        String timeStr = DateUtils.formatDateTime(
            ApplicationDelegate.getInstance().getApplication(), feed.getTimestamp(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        String desc = ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by,
            TextUtils.isEmpty(ownerName) ? "" : ownerName, timeStr);
        return desc;
    }

    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void setSendNotificationOff(boolean notificationOff) {
        if (this.binderInteractor != null) {
            binderInteractor.setSendNotificationOff(notificationOff);
        }
    }

    @Override
    public void createBinderTodoWithMessage(String message, List<String> atIds) {
        createTodo(message, null, atIds);
    }

    @Override
    public void createUrlFile(String urlString, BinderFolder targetFolder, String name) {
        FileImportInteractor fileImportHelper = new FileImportInteractorImpl();
        fileImportHelper.init(binderObject);
        if (null != chatController) {
            fileImportHelper.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }
        fileImportHelper.createUrlFile(targetFolder, urlString, name, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void createCommentOffline(String string, String myCode, long timeUsed, String attachId, List<String> atIds) {
        if (feedsInteractor != null) {
            // The host's filter runs first, on every outgoing message.
            if (chatController != null && chatController.getChatMessageTextFilter() != null) {
                string = chatController.getChatMessageTextFilter().filter(string);
            }
            // Each map key is used as a regular expression in replaceAll, applied one after
            // another in the map's iteration order, so a later entry sees the result of the
            // earlier ones.
            Set<? extends Map.Entry<?, ?>> appodeasi = BBCodeMaps.getFilterMap().entrySet();
            String appodeasiStrNew = string;
            for (Map.Entry<?, ?> stringStringEntry : appodeasi) {
                appodeasiStrNew = appodeasiStrNew.replaceAll(
                    stringStringEntry.getKey().toString(),
                    stringStringEntry.getValue().toString());
            }
            string = appodeasiStrNew.equals(string) ? null : string;
            feedsInteractor.sendTextMessage(appodeasiStrNew, string, atIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateCommentOffline(@NonNull BinderFeed feed, String string, List<String> atIds) {
        if (feedsInteractor != null) {
            Set<? extends Map.Entry<?, ?>> appodeasi = BBCodeMaps.getFilterMap().entrySet();
            String appodeasiStrNew = string;
            for (Map.Entry<?, ?> stringStringEntry : appodeasi) {
                appodeasiStrNew = appodeasiStrNew.replaceAll(
                    stringStringEntry.getKey().toString(),
                    stringStringEntry.getValue().toString());
            }
            string = appodeasiStrNew.equals(string) ? "" : string;
            feedsInteractor.updateTextMessage(feed, appodeasiStrNew, string, atIds,
                null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void item) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "updateCommentOffline errorCode = {}, message = {}",
                            errorCode, message);
                    }
                });
        }
    }

    /**
     * Set by setForwardTodo before bus event 115 names the target binder. Cleared once the copy
     * succeeds or fails.
     */
    private BinderTodo forwardTodo = null;

    @Override
    public void setForwardTodo(BinderTodo todo) {
        forwardTodo = todo;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
        // Forwards the "data" string of the tag bundle as a text message to the binder in the
        // event source. It uses a BinderObject and feeds interactor built just for that target. An
        // empty or missing message returns early, before any progress is shown.
        case 114: {
            UserBinder binder = (UserBinder) event.getSource();

            Bundle bundle = (Bundle) event.getTag();
            String message = null;
            if (bundle != null) {
                message = bundle.getString("data");
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Log.d(LOG_TAG, "chat copy \"{}\" to binder {}:", message, binder.getName());
            BinderObject binderObj = new BinderObject();
            binderObj.setObjectId(binder.getBinderId());
            BinderInteractor binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(null);
            binderInteractor.load(binder.getBinderId(), null);
            BinderFeedsInteractorImpl feedsInteractor = new BinderFeedsInteractorImpl();
            feedsInteractor.init(binderObj, null);
            if (null != chatController) {
                feedsInteractor.setCustomChatContentListener(chatController.getCustomChatContentListener());
            }
            showProgress();
            feedsInteractor.forwardTextMessage(message, null, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
            // The temporary binder interactor is cleaned up as soon as the forward request has
            // been issued, not in the forward callback.
            binderInteractor.cleanup();
            break;
        }

        case 115: {
            // Copies forwardTodo into the binder from the event source. It does nothing unless
            // both are present.
            UserBinder binder = (UserBinder) event.getSource();
            Log.d(LOG_TAG, "todo copy to binder: {}", binder == null ? null : binder.getName());
            if (forwardTodo != null && binder != null) {
                showProgress();
                TodoProfileInteractorImpl todoProfileInteractor = new TodoProfileInteractorImpl();
                todoProfileInteractor.init(forwardTodo, null);
                todoProfileInteractor.copyTodo(binder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        forwardTodo = null;
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "copyTodo errorCode = {}, message = {}", errorCode, message);
                        forwardTodo = null;
                        hideProgress();
                    }
                });
            }
            break;
        }

        case 119: {
            // Only module 2 is handled. The optional target folder arrives as a parceled
            // BinderFolderVO.
            Bundle arguments = event.getArguments();
            int module = arguments.getInt("action_module");
            switch (module) {
            case 2: {
                if (null == this.feedsInteractor) {
                    return;
                }
                if (null == copiedFeed) {
                    return;
                }

                BinderFolderVO folderVO = Parcels.unwrap(arguments.getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (null != folderVO) {
                    targetFolder = folderVO.toBinderFolder();
                }


                final UserBinder targetBinder = (UserBinder) event.getSource();
                // A missing target binder drops the pending copy, so a later event cannot reuse
                // the stale feed.
                if (null == targetBinder) {
                    copiedFeed = null;
                    return;
                }


                this.feedsInteractor.copyFeedResource(copiedFeed, targetBinder, targetFolder, new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        if (mView != null) {
                            mView.onCopyFeedResourceSuccess(targetBinder, isSameBinder(targetBinder));
                        }
                        copiedFeed = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedFeed = null;
                    }
                });

                break;
            }
            }
            break;
        }

        case 124: {
            // Mirrors the feed-copy case for a list of files. The
            // enable_suppress_feed_for_copy_file flag decides notification suppression, and socket
            // notification is never suppressed here.
            Bundle arguments = event.getArguments();
            int module = arguments.getInt("action_module");
            switch (module) {
            case 2: {
                BinderFolderVO folderVO = Parcels.unwrap(arguments.getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (null != folderVO) {
                    targetFolder = folderVO.toBinderFolder();
                }


                final UserBinder targetBinder = (UserBinder) event.getSource();
                if (null == targetBinder) {
                    copiedFiles = null;
                    return;
                }

                if (null == fileFolderInteractor || copiedFiles == null) {
                    return;
                }

                boolean suppressNotification = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                boolean suppressSocketNotification = false;
                fileFolderInteractor.copyFiles(copiedFiles, targetBinder, targetFolder, suppressNotification, suppressSocketNotification, null, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> binderFiles) {
                        if (mView != null) {
                            mView.onCopyFeedResourceSuccess(targetBinder, isSameBinder(targetBinder));
                        }
                        copiedFiles = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedFiles = null;
                    }
                });

                break;
            }
            }
            break;
        }

        case 112: {
            // Collects one email per contact; a null contact list yields an empty list. Link type
            // 2 emails the public URL of sharedResource, link type 1 emails the public URL of
            // sharedFile, and any other type does nothing.
            int linkType = event.getArguments().getInt("email_public_link_type");
            List<ContactInfo> contacts = (List<ContactInfo>) event.getSource();
            event.getArguments().getString("email_public_link_url");
            List<String> emails = new ArrayList<>();
            if (null != contacts) {
                for (ContactInfo c : contacts) {
                    emails.add(c.getEmail());
                }
            }

            if (linkType == 2) {
                if (null == binderInteractor || null == sharedResource) {
                    return;
                }
                binderInteractor.emailPublicViewUrl(sharedResource, emails, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                        sharedResource = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        sharedResource = null;
                    }
                });
            } else if (linkType == 1) {
                if (null == sharedFile) {
                    return;
                }
                // Uses its own file/folder interactor bound to binderObject rather than the
                // presenter's one.
                BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
                fileFolderInteractor.init(binderObject, null, null);
                List<BinderFile> files = new ArrayList<>();
                files.add(sharedFile);
                fileFolderInteractor.emailPublicViewUrl(null, files, null, emails, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                        sharedFile = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        sharedFile = null;
                    }
                });
            }
            break;
        }

        case 120: {
            Bundle arguments = event.getArguments();
            if (arguments != null) {
                String source = arguments.getString("REQUEST_FROM");
                if ("CHAT".equals(source) && null != mView) {
                    mView.addPageButtonClicked();
                }
            }
            // no break: the event source is then handled like a scroll request
        }

        case 128: {
            // A null event source ends the case without scrolling; otherwise the view scrolls to
            // the feed with the flag set to true.
            BinderFeed feed = (BinderFeed) event.getSource();
            if (null == feed) {
                break;
            }
            if (null != mView) {
                mView.scrollToFeed(feed, true);
            }
            break;
        }
        }
    }

    @Override
    public void requestFilePublicViewUrlForShare(final BinderFile file, final List<BinderPage> pages) {
        if (null == file) {
            return;
        }
        if (null != mView) {
            mView.showProgress();
        }
        sharedFile = file;
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(Arrays.asList(file), pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlSuccess(file, pages, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void requestBinderEmailAddress() {
        if (null != binderInteractor) {
            String email = binderInteractor.getBinderEmail();
            if (null != mView) {
                mView.showBinderEmail(email);
            }
        }
    }

    @Override
    public void updateDescription(String newMessage) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(newMessage, null);
        }
    }

    @Override
    public void setFavorite(@NonNull BinderFeed feed, boolean isFavorite) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, isFavorite, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "setFavorite errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void setPinned(@NonNull BinderFeed feed, boolean isPinned) {
        if (feedsInteractor != null) {
            feedsInteractor.setPinned(feed, isPinned, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "setPinned errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createTodo(String message, String subject, List<String> atIds) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(message, subject, atIds,
                new Interactor.Callback<BinderTodo>() {
                    @Override
                    public void onCompleted(BinderTodo todo) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                    }
                });
        }
    }

    @Override
    public void createVoiceMessageFeed(String myCode) {
        if (feedsInteractor != null) {
            BinderFeed feed = feedsInteractor.createVoiceMessageFeed(myCode);
            if (mView != null) {
                mView.startRecording(feed);
            }
        }
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String myCode, long timeUsed, String path) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(feed, myCode, timeUsed, path,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(LOG_TAG, "sendVoiceMessage success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                    }
                });
        }

    }

    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed != null) {
            String resourceName = feed.getResourceName();
            if (resourceName != null && resourceName.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    @Override
    public void deleteFeed(@NonNull BinderFeed feed, boolean isServerDelete) {
        if (feed == null) {
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(feed, isServerDelete, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteFeed errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, BinderResource binderResource) {
        if (binderInteractor == null) {
            return;
        }
        sharedResource = binderResource;
        showProgress();
        binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                if (mView != null) {
                    mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                }
                hideProgress();
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                if (mView != null) {
                    mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                }
                hideProgress();
            }
        });
    }

    /**
     * Holds the result of the latest page element subscription. It is cleared on each
     * getPageElements call and in cleanup, so stale lists for another page are not returned.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * At most one page element subscription is kept. The previous one is cleaned up before a new
     * one is created.
     */
    private PageProfileInteractor pageElementsInteractor;

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        if (pageElementsInteractor != null) {
            pageElementsInteractor.cleanup();
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        pageElementsInteractor = interactor;
        pageElements.set(null);
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> binderPageElements) {
                pageElements.set(binderPageElements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });

        // Returns the list for this page if the callback has already run; otherwise null, never
        // the list of an earlier page.
        return pageElements.get();
    }

    @Override
    public void requestDownloadUrl(final String url, BinderResource resource) {
        if (resource == null) {
            return;
        }
        final String fileName = resource.getNameWithExt();
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String domainUrl = ApplicationDelegate.getInstance().getDomainUrl();
                    String binderId = binder.getBinderId();
                    String path = "/board/" + binderId + url;
                    String extra = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    downloadUrl = domainUrl + path + extra;
                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(downloadUrl, fileName);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(final String url, final List<BinderPage> pages, boolean extract) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        String name = null;
        BinderPage binderPage = pages.get(0);
        BinderFile file = binderPage.getFile();
        if (file != null) {
            name = file.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(binderPage.getSequence());
        }
        if (binderPage.getType() == 70) {
            name += ".mp4";
        }
        if (!extract) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name += ".pdf";
        }
        if (mView != null) {
            mView.showProgress();
        }

        final String fileName = name;
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(LOG_TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                String domainUrl = ApplicationDelegate.getInstance().getDomainUrl();
                String binderId = binder.getBinderId();
                String path = "/board/" + binderId + url;
                String extra = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                downloadUrl = domainUrl + path + extra;
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(downloadUrl, fileName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public boolean isOwner() {
        if (binder != null) {
            return binder.isOwner();
        }
        return false;
    }

    @Override
    public void clearUnreadMessages() {
        if (binder != null) {
            binder.markAsRead(null);
        }
    }

    @Override
    public boolean handleAddButtonClick() {
        if (binder == null) {
            return false;
        }
        if (null == chatController) {
            return false;
        }
        if (null == chatController.getAddFilesActionListener()) {
            return false;
        }

        MXUICustomizer.setResourceUploader(binderObject, null);
        return true;
    }

    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        if (binder == null) {
            return false;
        }
        if (null == chatController) {
            return false;
        }
        if (null == chatController.getShareActionListener()) {
            return false;
        }

        chatController.getShareActionListener().onAction(null, new ShareData(viewUrl, downloadUrl));
        return true;
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String message) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, message);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleUserProfile(BinderMember binderMember) {
        if (binderMember == null) {
            return false;
        }
        if (binder == null) {
            return false;
        }
        if (null == chatController) {
            return false;
        }
        if (null == chatController.getMemberAvatarClickedActionListener()) {
            return false;
        }

        chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(binderMember));
        return true;
    }

    /************************************************
     * BinderInteractor.OnBinderCallback
     ***********************************************/
    @Override
    public void onBinderLoadSuccess(boolean isUpToDate) {
        Log.d(LOG_TAG, "onBinderLoadSuccess, upToData={}", isUpToDate);
        hideProgress();

        this.binderUpToDate = isUpToDate;

        if (!isUpToDate && mView != null) {
            mView.addLoadingFootView();
        }

        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(null);
            reloadFeeds();
        }
        subscribeInvites();
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> stringObjectMap) {
                    if (stringObjectMap.containsKey("has_board_owner_delegate")) {
                        ownerHasDelegate = (Boolean) stringObjectMap.get("has_board_owner_delegate");
                    }
                    if (stringObjectMap.containsKey("tags")) {
                        binderTags = (Map<String, String>) stringObjectMap.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (mView != null) {
                        mView.reloadBinderMembers(binderMembers);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
            fetchBinderMemberPrivileges();
            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (mView != null) {
                        mView.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            refreshSendState();
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    Log.i(LOG_TAG, "subscribeSignatureFiles onCompleted() called with: size = {}",
                            result == null ? 0 : result.size());
                    // The subscription result replaces the list outright; the created, updated and
                    // deleted callbacks then patch that list.
                    signatureFiles = result;
                    updatePendingSignatures();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

        binderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> result) {
                Log.i(LOG_TAG, "subscribeTransactions: size={}", result == null ? 0 : result.size());
                transactions = result;
                updatePendingTransactions();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeTransactions(): errorCode = {}, message = {}", errorCode, message);
            }
        });

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
        if (mView != null) {
            mView.showPendingInvites(0);
        }
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {
        Log.d(LOG_TAG, "onBinderUpToDate");
        binderUpToDate = true;

        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
        }
        clearUnreadMessages();
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> binderMembers) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
        ActionEvent evt = null;
        if (binderMembers != null) {
            for (BinderMember mem : binderMembers) {
                if (mem.isMyself()) {
                    evt = new ActionEvent(153);
                    evt.setTag(mem);
                    BusProvider.getInstance().post(evt);
                    refreshSendState();
                    updatePendingInvitesBadge();
                    break;
                }
            }
            if (mView != null) {
                mView.notifyListDataChanged();
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
        checkMembership();
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            mView.notifyListDataChanged();
        }
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {
        Log.d(LOG_TAG, "ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, time);
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (mView != null) {
            mView.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void joinMeet(UserBinder meetBinder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(LOG_TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(LOG_TAG, "joinMeet meetId {}", meetBinder.getSessionKey());

        if (TextUtils.isEmpty(meetBinder.getSessionKey())) {
            return;
        }
        showProgress();
        LiveMeetManager.getInst().joinMeet(meetBinder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                hideProgress();
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        }, null);
    }

    @Override
    public void startScheduledMeet(UserBinder meetBinder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(LOG_TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(meetBinder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                hideProgress();
            }
        }, null);
    }

    @Override
    public void cancelUploading(@NonNull BinderFeed feed) {
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(LOG_TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "cancelUploading(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

    /**
     * Hands local file paths to whoever handles bus event 123, tagged with REQUEST_FROM "CHAT". A
     * null or empty list posts nothing.
     */
    public void uploadFiles(List<String> filePaths) {
        if (filePaths != null && filePaths.size() > 0) {
            ActionEvent actionEvent = new ActionEvent(null, 123);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            actionEvent.setArguments(bundle);
            actionEvent.setTag(filePaths);
            BusProvider.getInstance().post(actionEvent);
        }
    }

    @Override
    public void uploadOpenInFiles(UserBinder binder) {
        if (binder == null) {
            return;
        }

        UserBinder openBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
        if (uris != null && !uris.isEmpty() && openBinder != null && BinderUtil.isSameUserBinder(binder, openBinder)) {
            List<String> filePaths = new ArrayList<>();
            ContentResolver cr = ApplicationDelegate.getContentResolver();
            if (cr != null) {
                for (Uri uri : uris) {
                    // The isWeblink check runs before the Patterns.WEB_URL check, so a URI
                    // matching both becomes a URL file, not a message.
                    if (com.belrazo.binder.ui.util.StringUtils.isWeblink(uri.toString())) {
                        createUrlFile(uri.toString(), null, uri.toString());
                    } else if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                        createCommentOffline(uri.toString(), null, 0, null, null);
                    } else {
                        String filePath = null;
                        // A file-scheme URI is used by path directly. Other schemes are copied
                        // into the cache directory first, because only file paths go to
                        // uploadFiles.
                        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                            filePath = uri.getPath();
                        } else {
                            try {
                                String fileName = getDisplayName(cr, uri);
                                File cacheDir = ApplicationDelegate.getContext().getCacheDir();
                                File file;
                                if (!TextUtils.isEmpty(fileName)) {
                                    // keep only the last path segment so the copy stays inside the cache dir
                                    file = new File(cacheDir, new File(fileName).getName());
                                } else {
                                    // Without a display name, a temp file named "share…" is
                                    // created, with the extension taken from the URI's MIME type.
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    file = File.createTempFile("share", "." + mime.getExtensionFromMimeType(cr.getType(uri)), cacheDir);
                                }
                                FileUtils.copyInputStreamToFile(cr.openInputStream(uri), file);
                                filePath = file.getAbsolutePath();
                            } catch (IOException e1) {
                                // A failed copy only skips this URI; the others are still
                                // uploaded.
                                Log.e(LOG_TAG, "Error when create temp file", e1);
                            }
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            filePaths.add(filePath);
                        }
                    }
                }
            }
            if (!filePaths.isEmpty()) {
                uploadFiles(filePaths);
            }
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
    }

    @Override
    public void reloadMentionList() {
        if (null != binderInteractor) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (mView != null) {
                        mView.reloadBinderMembers(binderMembers);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void setVoiceButtonHold(boolean newHold) {
        ActionEvent evt = new ActionEvent(newHold, 162);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public boolean isExternal() {
        if (binder != null) {
            return binder.isExternal();
        }
        return false;
    }

    @Override
    public String getBinderId() {
        if (binder != null) {
            return binder.getBinderId();
        }
        return null;
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
        this.signatureFiles.addAll(signatureFiles);
        updatePendingSignatures();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
        this.signatureFiles.removeAll(signatureFiles);
        this.signatureFiles.addAll(signatureFiles);
        updatePendingSignatures();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        this.signatureFiles.removeAll(signatureFiles);
        updatePendingSignatures();
    }

    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
        this.transactions.addAll(transactions);
        updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
        this.updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {
        this.transactions.removeAll(transactions);
        updatePendingTransactions();
    }

    @Override
    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String token) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(token);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void botPostBack(BinderFeed feed, String name, String value, String text, String code) {
        showProgress();
        new BotPostBackTask(feed, name, value, text, code, mView).execute();
    }

    @Override
    public void setFlowBookmark(BinderFlow flow, boolean isBookmark) {
        if (flow == null) {
            return;
        }
        BinderFlowInteractorImpl interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.setBookmarked(isBookmark, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void deleteFlowComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        if (feed.isFlowReply()) {
            feedsInteractor.deleteComment(BinderFeedUtil.getComment(feed), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteComment errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            final BinderFlow flow = feed.getFlow();
            if (flow == null) {
                return;
            }
            final BinderComment comment = feed.getFlowComment();
            if (comment == null) {
                return;
            }

            BinderFlowInteractorImpl interactor = new BinderFlowInteractorImpl();
            interactor.init(flow, null, null, null, null);
            interactor.deleteTextMessage(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    interactor.cleanup();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, message);
                    interactor.cleanup();
                }
            });
        }
    }

    @Override
    public void deleteFlowAttachment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        FlowReference flowReference = feed.getFlowReference();
        if (null == flowReference) {
            return;
        }
        List<EntityBase> entities = flowReference.getFiles();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase e : entities) {
            if (e instanceof BinderFile) {
                files.add((BinderFile) e);
            } else if (e instanceof BinderPage) {
                BinderPage page = (BinderPage) e;
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }
        BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void updateFlowComment(BinderFeed feed, String text, List<String> atIds) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        BinderComment comment = feed.getFlowComment();
        BinderFlowInteractorImpl interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        Set<? extends Map.Entry<?, ?>> appodeasi = BBCodeMaps.getFilterMap().entrySet();
        String appodeasiStrNew = text;
        for (Map.Entry<?, ?> stringStringEntry : appodeasi) {
            appodeasiStrNew = appodeasiStrNew.replaceAll(
                    stringStringEntry.getKey().toString(),
                    stringStringEntry.getValue().toString());
        }
        text = appodeasiStrNew.equals(text) ? null : text;
        interactor.updateTextMessage(comment, appodeasiStrNew, text, atIds, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void updatePageComment(BinderFeed feed, String text, List<String> atIds) {
        if (feed == null) {
            return;
        }
        BinderPage p;
        BinderComment comment;
        if (feed.isPositionCommentFeed()) {
            comment = feed.getPositionComment();
            p = comment.getPage();
        } else {
            comment = feed.getPageComment();
            p = feed.getFirstPage();
        }
        if (comment == null || p == null) {
            return;
        }
        PageProfileInteractorImpl interactor = new PageProfileInteractorImpl();
        interactor.init(p, null);
        interactor.updateComment(comment, text, atIds, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "PAGE updateComment(), completed.");
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, message);
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    @Override
    public void deletePageComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderPage p;
        BinderComment comment;
        if (feed.isPositionCommentFeed()) {
            comment = feed.getPositionComment();
            p = comment.getPage();
        } else {
            comment = feed.getPageComment();
            p = feed.getFirstPage();
        }
        if (comment == null || p == null) {
            return;
        }
        PageProfileInteractorImpl interactor = new PageProfileInteractorImpl();
        interactor.init(p, null);
        interactor.deleteComment(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "PAGE deleteComment(), completed.");
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, message);
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    @Override
    public void updateTodoComment(BinderFeed feed, String text, List<String> atIds) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo != null && !todo.isDeleted()) {
            TodoProfileInteractorImpl interactor = new TodoProfileInteractorImpl();
            interactor.init(todo, null);
            interactor.updateComment(feed.getTodoComment(), text, atIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(LOG_TAG, "Todo updateTodoComment(), completed.");
                    if (interactor != null) {
                        interactor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
                    if (interactor != null) {
                        interactor.cleanup();
                    }
                }
            });
        }
    }

    @Override
    public void deleteTodoComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo != null && !todo.isDeleted()) {
            TodoProfileInteractorImpl interactor = new TodoProfileInteractorImpl();
            interactor.init(todo, null);
            interactor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(LOG_TAG, "Todo deleteComment(), completed.");
                    if (interactor != null) {
                        interactor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
                    if (interactor != null) {
                        interactor.cleanup();
                    }
                }
            });
        }
    }

    @Override
    public void deleteTodoAttachment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }
        BinderReference reference = feed.getTodoReference();
        if (reference == null || reference.isDeleted()) {
            return;
        }
        List<EntityBase> entities = reference.getFiles();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase e : entities) {
            if (e instanceof BinderFile) {
                files.add((BinderFile) e);
            } else if (e instanceof BinderPage) {
                BinderPage page = (BinderPage) e;
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }
        BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void deleteSignatureFile(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        SignatureFile signatureFile = feed.getSignatureFile();
        if (binderInteractor != null) {
            binderInteractor.deleteSignatureFile(signatureFile,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(LOG_TAG, "deleteSignatureFile(), completed.");
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(LOG_TAG, "deleteSignatureFile(), errorCode={}, message={}", i, s);
                        }
                    });
        }
    }

    @Override
    public void deletePureTodo(@NonNull BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        if (binderInteractor != null) {
            binderInteractor.deleteTodo(flow, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void fetchBinderMemberPrivileges() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> result) {

                    if (result.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BinderMemberPrivileges) result.get("board_owner_privileges");
                    }

                    if (result.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BinderMemberPrivileges) result.get("board_editor_privileges");
                    }

                    if (result.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BinderMemberPrivileges) result.get("board_viewer_privileges");
                    }
                    if (mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, message);
                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);
                    if (mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        if (binderObject != null) {
            if (binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            }
            if (binderObject.getAccessType() == 200) {
                return editorPrivileges;
            }
            return viewerPrivileges;
        }
        return null;
    }

    @Override
    public boolean isDelegateOrOwner() {
        if (binder != null && binder.isOwner()) {
            return true;
        }
        if (binderObject != null) {
            BinderMember member = binderObject.getMyselfInBinder();
            if (member != null && member.isDelegate()) {
                return true;
            }
            member = binderObject.getMyselfInTeam();
            if (member != null && member.isDelegate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String todoContent, List<String> atIds) {
        final List<EntityBase> attachments = new ArrayList<>();
        BinderResource resource = feed.getResource();
        if (resource != null) {
            BinderFile file = resource.getFile();
            if (file != null) {
                attachments.add(file);
            }
        }
        if (attachments.isEmpty()) {
            BinderPage firstPage = feed.getFirstPage();
            if (firstPage != null) {
                attachments.add(firstPage);
            }
        }
        if (attachments.isEmpty()) {
            Log.e(LOG_TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }

        if (feedsInteractor != null) {
            feedsInteractor.createTodo(todoContent, null, atIds, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {
                    TodoProfileInteractorImpl interactor = new TodoProfileInteractorImpl();
                    interactor.init(response, null);
                    interactor.createReferences(attachments, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(LOG_TAG, "onCompleted called with: response = {}", response);
                            interactor.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            interactor.cleanup();
                        }
                    });

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "createTodo errorCode = {}, message = {}", errorCode,
                            message);

                }
            });
        }


    }

    @Override
    public boolean hasAddFile() {
        if (binderTags != null) {
            if (binderTags.containsKey("Show_Add_File")) {
                if (!binderTags.get("Show_Add_File").equals("1")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (binderTags != null) {
            if (binderTags.containsKey("Allow_CopyMove_AnotherBinder")) {
                if (!binderTags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean hasTodo() {
        if (binderTags != null) {
            if (binderTags.containsKey("Show_Todo")) {
                if (!binderTags.get("Show_Todo").equals("1")) {
                    return false;
                }
            }
        }
        if (binder.isOrgPublicBinder()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasShareOption() {
        if (binderTags != null) {
            if (binderTags.containsKey("Show_Share")) {
                if (!binderTags.get("Show_Share").equals("1")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void initateVoiceCall(BinderMember member) {
        BusProvider.getInstance().post(new ActionEvent(member, 198));

    }

    /**
     * Shares a meet recording through its own binder interactor. The interactor loads the given
     * binder, and both load success and the up-to-date callback then look up the recording
     * resource by meet id. Its public URLs go to the view the same way as in
     * fetchPublicViewUrlForShare. Every path out releases the interactor: load failure, missing
     * resource, success and error.
     */
    private class MeetRecordShareHelper {
        private final BinderInteractor interactor;
        private final BinderFeed feed;
        private final long meetId;

        MeetRecordShareHelper(@NonNull BinderFeed feed, long meetId) {
            this.feed = feed;
            this.meetId = meetId;
            BinderInteractor interactor = new BinderInteractorImpl();
            this.interactor = interactor;
            interactor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String message) {
                    release();
                }

                @Override
                public void onBinderLoadError(int errorCode, String message) {

                }

                @Override
                public void onBinderUpToDate() {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String message) {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> list) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> list) {

                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> list) {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

                }
            });
        }

        private void load(@NonNull UserBinder binder) {
            interactor.load(binder, null);
        }

        private void fetchMeetRecordUrl() {
            // A missing recording resource releases the interactor before any progress is shown.
            BinderResource resource = interactor.getMeetRecordResource(meetId);
            if (resource == null) {
                release();
                return;
            }
            showProgress();
            interactor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideProgress();
                    release();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                    }
                    hideProgress();
                    release();
                }
            });
        }

        private void release() {
            interactor.cleanup();
        }
    }

    @Override
    public void fetchMeetRecordUrlForShare(@NonNull BinderFeed feed, @NonNull UserBinder binder, long meetId) {
        MeetRecordShareHelper helper = new MeetRecordShareHelper(feed, meetId);
        helper.load(binder);
    }

    /**
     * 获取更多feed消息
     *
     * @param isBackward true:获取前面的历史消息
     */
    @Override
    public void loadMoreFeeds(boolean isBackward) {
        if (!isBackward && loadingNewest) {
            return;
        }
        loadMoreFeeds(isBackward, null, false);
    }

    @Override
    public void loadMoreFeeds(boolean isBackward, Integer count, final boolean remember) {
        Log.d(LOG_TAG, "loadMoreFeeds, isBackward={}", isBackward);

        BinderFeed baseFeed = null;
        if (!feeds.isEmpty()) {
            if (isBackward) {
                baseFeed = feeds.get(0);
            } else {
                baseFeed = feeds.get(feeds.size() - 1);
            }
        }

        if (count == null) {
            count = LOAD_FEED_BACKWARD_COUNT;
        } else if (count < LOAD_FEED_BACKWARD_COUNT) {
            count = LOAD_FEED_BACKWARD_COUNT;
        } else {
            count += LOAD_FEED_BACKWARD_COUNT;
        }
        feedsInteractor.retrieveFeeds(baseFeed == null ? null : baseFeed.getSequence(), isBackward ? count : null, isBackward ? null : LOAD_FEED_BACKWARD_COUNT, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> respose) {
                if (respose == null)
                    return;
                Log.d(LOG_TAG, "loadMoreFeeds, isBackward={}, count={}", isBackward, respose.size());
                int i = 0;
                // Backward results are inserted at increasing indexes, so they keep their own
                // order ahead of the existing entries. For example, [F5, F6] plus [F2, F3, F4]
                // becomes [F2, F3, F4, F5, F6].
                for (BinderFeed f : respose) {
                    if (isBackward) {
                        feeds.add(i++, f);
                    } else {
                        feeds.addLast(f);
                    }
                }
                // An empty forward page means nothing newer exists. loadingNewest is set, so
                // further forward paging stops and created feeds are appended.
                if (!isBackward && respose.isEmpty()) {//收到最新feed
                    loadingNewest = true;
                }
                if (mView != null) {
                    mView.onLoadMoreData(new ArrayList<>(respose), isBackward, remember);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(LOG_TAG, "loadMoreFeeds, isBackward={}, error={}, message={}", isBackward, errorCode, errorMessage);
            }
        });
    }

    @Override
    public boolean isLoadNewest() {
        return loadingNewest;
    }

    @Override
    public void reloadFeeds() {
        Log.d(LOG_TAG, "reloadFeeds, mBaseFeedSequence = {}", baseFeedSequence);
        if (baseFeedSequence != null) {
            loadingNewest = false;
            loadFeedsBy(baseFeedSequence, LOAD_FEED_BACKWARD_COUNT, LOAD_FEED_BACKWARD_COUNT);
            baseFeedSequence = null;
        } else if (entitySequence != null && entityType != null) {
            if (binderInteractor != null) {
                binderInteractor.fetchEntityBySequence(entityType, entitySequence, new Interactor.Callback<EntityBase>() {
                    @Override
                    public void onCompleted(EntityBase entityBase) {
                        // A null entity, like an error, leaves entityType and entitySequence set,
                        // so the next reloadFeeds tries the lookup again.
                        if (entityBase == null) {
                            return;
                        }
                        BinderFeed feed = null;
                        if (entityBase instanceof BinderFeed) {
                            feed = (BinderFeed) entityBase;
                        } else if (entityBase instanceof BinderTodo) {
                            BinderTodo todo = (BinderTodo) entityBase;
                            feed = todo.getOriginalFeed();
                        }
                        if (feed != null) {
                            baseFeedSequence = feed.getSequence();
                        }
                        if (mView != null) {
                            mView.setTargetFeed(feed);
                        }
                        entityType = null;
                        entitySequence = null;
                        reloadFeeds();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
            }
        } else {
            loadingNewest = true;
            loadFeedsBy(null, LOAD_FEED_BACKWARD_COUNT, null);
        }
    }

    public void loadFeedsBy(@NonNull Long baseFeedSequence, Integer backwardCount, Integer forwardCount) {
        // Replaces the whole local window with the response and gives the view a copy. A response
        // that arrives with no view attached is dropped without touching the window.
        Log.d(LOG_TAG, "loadFeedsBy, mBaseFeedSequence = {}", baseFeedSequence);
        final Long baseSeq = baseFeedSequence;
        feedsInteractor.retrieveFeeds(baseFeedSequence, backwardCount, forwardCount, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> respose) {
                if (respose == null)
                    return;
                Log.d(LOG_TAG, "loadFeedsBy, baseFeedSequence={}, count={}", baseSeq, respose.size());
                if (mView == null) {
                    return;
                }
                feeds.clear();
                feeds.addAll(respose);
                mView.setListItems(new ArrayList<>(feeds));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(LOG_TAG, "loadFeedsBy, baseFeedSequence={}, error={}, message={}", baseSeq, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void loadCreateBinderFeed() {
        feedsInteractor.retrieveFeeds(0L, null, 1, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> respose) {
                if (respose == null)
                    return;
                Log.d(LOG_TAG, "loadFeedsBy, count={}", respose.size());
                if (mView == null) {
                    return;
                }
                int index = 0;
                for (BinderFeed f : respose) {
                    feeds.add(index++, f);
                }
                if (mView != null) {
                    mView.onLoadMoreData(new ArrayList<>(respose), true, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(LOG_TAG, "loadFeedsBy, error={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void setEntityBase(String type, @Nullable Long sequence) {
        if (type == null) {
            this.baseFeedSequence = sequence;
            this.entityType = null;
            this.entitySequence = null;
        } else {
            this.baseFeedSequence = null;
            this.entityType = type;
            this.entitySequence = sequence;
        }
    }

    @Override
    public void preScrollToNewMessage() {
        if (loadingNewest) {
            if (mView != null) {
                mView.scrollToBottom();
            }
        } else {
            reloadFeeds();
        }
    }

    @Override
    public boolean isBinderUpToDate() {
        return binderUpToDate;
    }

    @Override
    public boolean isPublicConversation() {
        // False before initialize has set the binder.
        return binder != null && binder.isOrgPublicBinder();
    }
}
