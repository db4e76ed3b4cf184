package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * <p>
 * Class holding Chat information.
 * </p>
 */
public interface Chat extends Parcelable{

    /**
     * Mark the type of chat membership status
     */
    public enum MemberStatus {
        /**
         * ordinal() gives INVITED 0 and MEMBER 1. Inserting or reordering constants changes
         * ordinal(), compareTo and EnumSet/EnumMap iteration order.
         */
        INVITED,
        MEMBER
    }


    /**
     * Access type of chat
     */
    public enum MemberAccessType {

        /**
         * Declared order gives NONE 0, OWNER 1, EDITOR 2, VIEWER 3 as ordinal(). Code relying on
         * ordinal() or compareTo sees that order, so new constants belong at the end. These values
         * are passed to ChatDetail.updateUserAccessType to change a member's access.
         */
        NONE,
        OWNER,
        EDITOR,
        VIEWER

    }

    /**
     * Returns chat details
     *
     * @return Instance of chat details
     */
    ChatDetail getChatDetail();

    /**
     * Returns binder/chat id
     *
     * @return binder id associated with this chat
     */
    String getId();

    /**
     * Returns chat is individual or not
     *
     * @return chat is individual true and group chat false
     */
    boolean isIndividualChat();

    /**
     * Returns the chat topic
     *
     * @return the topic of chat
     */
    String getTopic();

    /**
     * Returns the timestamp of the last feed
     *
     * @return timestamp of the last feed in this chat
     */
    long getLastFeedTimeStamp();

    /**
     * Returns unread count of this chat
     *
     * @return number of unread feeds
     */
    int getUnreadFeedCount();

    /**
     * Gets the last post content
     *
     * @return the last post content from posted by
     */
    String getLastFeedContent();

    /**
     * Gets the last post posted by
     *
     * @return the last post posted by member
     */
    User getLastFeedMember();

    /**
     * Returns the category of current binder
     */
    Category getCategory();

    /**
     * Returns mute status of this chat
     *
     * @return mute status
     */
    boolean isMute();

    /**
     * Update mute status of this chat
     */
    void setMute(boolean mute, @NonNull ApiCallback<Void> callback);

    /**
     * Check this feed is favorite or not
     */
    boolean isFavorite();

    /**
     * Mark this chat as favorite or remove from favorite
     *
     * @param isFavorite update is favorite or not
     * @param callback   callback to return error or success
     */
    void markAsFavorite(boolean isFavorite, @NonNull ApiCallback<Void> callback);

    /**
     * Returns all todos in this binder
     */
    int getTotalTodosCount();

    /**
     * Returns chat is accept by you
     *
     * @return true for accept chat
     */
    boolean isAccepted();

    /**
     * Returns unchecked todos in this binder
     */
    int getOpenTodosCount();

    /**
     * Returns unchecked todos assigned to current user in this binder
     */
    int getAssignToMeTodosCount();

    /**
     * Returns sign files count that myTurn message binder
     */
    long getMyTurnSignFilesCount();

    /**
     * Returns sign files count that in message binder
     */
    long getSignFilesCount();

    /**
     * Returns binder created time
     */
    long getCreatedTime();

    /**
     * Returns owner of the binder
     */
    User getOwner();

    /**
     * Marks all unread feeds as read
     * @param callback callback to return error or success
     */
    void markAsRead(@NonNull ApiCallback<Void> callback);

    /**
     * Fetches cover picture url
     * @param callback callback to return error or success
     */
    void fetchCover(@NonNull ApiCallback<String> callback);

    /**
     * Returns the tag map of the chat
     */
    Map<String, String> getTags();

    /**
     * Move this chat to another category
     *
     * @param category the new category
     */
    void moveToCategory(Category category, ApiCallback<Void> callback);
}
