package com.belrazo.binder.ui.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Chat screen presenter, typed to ChatView as its view and UserBinder as its model.
 */
public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {

    /**
     * Create a todo with the given content and attachments, and send it to current binder
     * as a message.
     *
     * @param content     the content need to send
     * @param attachments attachments
     */
    void createBinderTodoWithMessage(String content, List<String> attachments);

    /**
     * Create a web link file
     *
     * @param url      url
     * @param parentId parent folder
     * @param title    title
     */
    void createUrlFile(String url, final BinderFolder parentId, String title);

    /**
     * Create an comment on the specified feed with offline uri and title
     *
     * @param uri   uri
     * @param id    feedId
     * @param duration  duration
     * @param title title
     */
    void createCommentOffline(final String uri, final String id, final long duration, final String title, List<String> attachments);

    /**
     * Get url of the file for public view for share
     */
    void requestFilePublicViewUrlForShare(final BinderFile file, List<BinderPage> selectedPages);

    /**
     * Request the email address of current binder.
     */
    void requestBinderEmailAddress();

    /**
     * Update binder description.
     */
    void updateDescription(final String description);

    /**
     * favorite/unfavorite feed
     */
    void setFavorite(@NonNull BinderFeed feed, boolean isFavorite);

    /**
     * pin/unpin feed
     */
    void setPinned(@NonNull BinderFeed feed, boolean isPinned);

    /**
     * Create a todo from current binder
     *
     * @param content     the content need to send
     * @param attachments attachments
     */
    void createTodo(String content, String assignee, List<String> attachments);

    void createVoiceMessageFeed(String filepath);

    void sendVoiceMessage(final BinderFeed feed, final String fileName, final long duration, final String messageLabel);

    void deletePageFeed(BinderFeed feed);

    /**
     * The feed must not be null. delete4me is passed through as given.
     */
    void deleteFeed(@NonNull BinderFeed feed, boolean delete4me);

    void setForwardTodo(BinderTodo todo);

    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource);

    void setCopiedFeed(BinderFeed copiedFeed);

    void setCopiedFiles(List<BinderFile> copiedFiles);

    /**
     * Download URL for one resource. The overload below covers a list of pages, with annotated
     * passed through.
     */
    void requestDownloadUrl(String eid, BinderResource resource);

    void requestDownloadUrl(final String eid, final List<BinderPage> pages, boolean annotated);

    void clearUnreadMessages();

    boolean handleAddButtonClick();

    boolean handleShareResource(String token, String mimetype, String url);

    boolean handleShareResourceFailed(int errorCode, String errorMsg);

    boolean handleUserProfile(BinderMember member);

    /**
     * To join a meet.
     */
    void joinMeet(UserBinder binder);

    /**
     * To start an scheduled meet
     */
    void startScheduledMeet(UserBinder binder);

    /**
     * The feed must not be null.
     */
    void cancelUploading(@NonNull BinderFeed feed);

    boolean canWrite();

    void uploadOpenInFiles(UserBinder binder);

    /**
     * The feed must not be null.
     */
    void updateCommentOffline(@NonNull BinderFeed feed, String comment, List<String> attachments);

    void reloadMentionList();

    void setVoiceButtonHold(boolean onHold);

    void createWebAppToken(BinderFeed feed);

    void botPostBack(BinderFeed feed, final String url, final String optional, final String label, final String token);

    void setFlowBookmark(BinderFlow flow, boolean favorite);

    void deleteFlowComment(BinderFeed feed);

    void deleteFlowAttachment(BinderFeed feed);

    void updateFlowComment(BinderFeed feed, String label, List<String> resources);

    void updatePageComment(BinderFeed feed, String label, List<String> aids);

    void deletePageComment(BinderFeed feed);
    void setSendNotificationOff(boolean off);

    void updateTodoComment(BinderFeed feed, String label, List<String> resources);

    void deleteTodoComment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    /**
     * The feed must not be null.
     */
    void deletePureTodo(@NonNull BinderFeed feed);

    void fetchBinderMemberPrivileges();

    /**
     * Returns the privileges held by the presenter. This may be stale unless
     * fetchBinderMemberPrivileges was called first.
     */
    BinderMemberPrivileges getBinderMemberPrivileges();

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    void addToDoWithFeedResource(BinderFeed feed, String content, List<String> assignees);

    boolean hasAddFile();

    boolean hasCopyMoveToAnotherBinder();

    boolean hasShareOption();

    boolean hasTodo();

    void initateVoiceCall(BinderMember member);

    /**
     * The feed and binder must not be null. recordId is passed as given.
     */
    void fetchMeetRecordUrlForShare(@NonNull BinderFeed feed, @NonNull UserBinder binder, long recordId);

    /**
     * The boolean selects the direction of loading. The overload below adds a refresh flag and a
     * limit that, being an Integer, may be null.
     */
    void loadMoreFeeds(boolean asc);

    void loadMoreFeeds(boolean loadMore, Integer limit, boolean refresh);

    /**
     * feedId may be null, so a parent id alone is a valid target.
     */
    void setEntityBase(String parentId, @Nullable Long feedId);

    void reloadFeeds();

    boolean isBinderUpToDate();


    void preScrollToNewMessage();

    boolean isLoadNewest();

    boolean isPublicConversation();

    void sendTypeIndication();
}
