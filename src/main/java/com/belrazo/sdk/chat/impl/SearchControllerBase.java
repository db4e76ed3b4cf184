/*
 * Base of the search-like controllers. It stores the host's action and event listeners and
 * registers itself with ActionListenerManager under a null key and its type, which is how the
 * screen finds it. Subclasses supply only the type.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.BaseSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host's listeners for a search-like screen. From its making until {@link #cleanup()} the
 * screen finds it in {@link ActionListenerManager} under (null, its type).
 */
public abstract class SearchControllerBase implements BaseSearchController {
    /**
     * The same key is used to register and to unregister.
     */
    private final String type;

    /**
     * Package-visible so code in this package reads it directly. Only the to-do listener is
     * private, behind a public getter.
     */
    ActionListener<Chat> openChatActionListener;
    ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;
    EventListener<Long> onMessageHistoryBeyondPermissionEventListener;

    SearchControllerBase(String type) {
        this.type = type;
        ActionListenerManager.getInstance().registerObject(null, type, this);
    }

    @Override
    public void cleanup() {
        // Removes only the registration. The setters still work after cleanup, and the stored
        // listeners are kept.
        ActionListenerManager.getInstance().unregisterObject(null, type, this);
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        openChatActionListener = listener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeedActionListener = listener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        onMessageHistoryBeyondPermissionEventListener = listener;
    }
}
