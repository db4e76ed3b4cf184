package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.Collection;
import java.util.List;

/**
 * The timeline of a binder: paging through its feeds, posting and editing messages, and what
 * members do to feeds. A message is a feed of type 102 whose comment holds the text. The listener
 * hears the feeds that change after subscribeAllFeeds (all of them) or subscribePendingInvites (the
 * member requests) until cleanup().
 */
public interface BinderFeedsInteractor {

    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);

        void onBinderFeedsUpdated(List<BinderFeed> feeds);

        void onBinderFeedsDeleted(List<BinderFeed> feeds);

        /** So many feeds changed at once that the held ones are better fetched again. */
        void onBinderTooManyFeeds();
    }

    void init(BinderObject binder, OnBinderFeedCallback callback);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /** All the feeds now, oldest first; the listener then hears every feed that changes. */
    void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);

    /** The member requests (feeds 1100 and 1110) waiting for approval now; then their changes. */
    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    /**
     * Feeds in sequence order around baseSequence: up to backwardCount before it and forwardCount
     * after it, and the base feed itself when both are given. Without a base, the newest
     * backwardCount feeds.
     */
    void retrieveFeeds(Long baseSequence, Integer backwardCount, Integer forwardCount,
                       Interactor.Callback<Collection<BinderFeed>> callback);

    /** Sets a member request's status: 20 approves it, 30 rejects it. */
    void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback);

    /** Posts a message: its text, its rich text when it differs, mentioning the users atIds. */
    void sendTextMessage(String text, String richText, List<String> atIds, Interactor.Callback<Void> callback);

    /** Posts a message as a reply in the flow of baseObject. */
    void sendTextMessage(String text, String richText, List<String> atIds, EntityBase baseObject,
                         String customData, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderFeed feed, String text, String richText, List<String> atIds,
                           String customData, Interactor.Callback<Void> callback);

    /** Posts text copied from another chat as a message of this one. */
    void forwardTextMessage(String text, String richText, String customData, Interactor.Callback<Void> callback);

    /** A message feed, not sent yet, for a voice message recorded to filePath. */
    BinderFeed createVoiceMessageFeed(String filePath);

    /** Sends the voice message recorded to filePath in feed (made by createVoiceMessageFeed). */
    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String label,
                          Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String label,
                          EntityBase baseObject, String customData, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback);

    /** Pins a message or file to the binder (a pin feed then shows it), or unpins it. */
    void setPinned(BinderFeed feed, boolean pinned, Interactor.Callback<Void> callback);

    /** Makes a to-do of a message: named subject if given, else the message, which is its note. */
    void createTodo(String message, String subject, List<String> atIds, Interactor.Callback<BinderTodo> callback);

    /** Deletes a feed; on the server too if serverDelete, else only one that is not there yet. */
    void deleteFeed(BinderFeed feed, boolean serverDelete, Interactor.Callback<Void> callback);

    /** Stops the upload the feed shows and removes the feed with the file not uploaded yet. */
    void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    /** Copies the file the feed shows into the folder (null: the top) of another binder. */
    void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder, Interactor.Callback<Void> callback);

    /** The link of the web app of the feed's bot, carrying a token with which it signs the user in. */
    void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void cleanup();
}
