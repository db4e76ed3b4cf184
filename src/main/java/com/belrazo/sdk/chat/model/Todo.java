package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

/**
 * Class holding Todo information.
 */
public interface Todo extends Parcelable {
    /**
     * Gets the to-do creator
     *
     * @return User instance of creator
     */
    User getCreator();

    /**
     * Gets the assignee  of the to-do
     *
     * @return User instance of assignee
     */
    User getAssignee();

    /**
     * Gets the todo title
     *
     * @return todo title
     */
    String getTitle();

    /**
     * Gets the todo due time
     *
     * @return due time
     */
    long getDueTime();

    /**
     * Gets the todo create time
     *
     * @return create time
     */
    long getCreatedTime();

    /**
     * Returns the chat where the todo created
     *
     * @return Chat instance
     */
    Chat getChat();

    /**
     * Check whether this todo is flagged
     *
     * @return flag status of the todo
     */
    boolean isFlagged();

    /**
     * Check whether this todo is completed
     *
     * @return completed status of the todo
     */
    boolean isCompleted();
}
