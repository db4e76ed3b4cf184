/*
 * Contract a chat screen uses to query the current binder's feeds, permissions, ownership, id and
 * public status, and to request loading its create feed.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

public interface BinderChatProvider {
    String getFeedContentText(BinderFeed feed);

    boolean canAnnotate(BinderFeed feed);

    String getBinderDescription(BinderFeed feed);

    boolean isOwner();

    boolean canWrite();

    boolean isExternal();

    String getBinderId();

    void loadCreateBinderFeed();

    boolean isPublicConversation();
}
