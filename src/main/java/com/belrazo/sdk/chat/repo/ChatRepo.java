package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

/**
 * This is the class provides main entry points of getting and managing Chats.
 *
 */
public interface ChatRepo extends BaseRepo<Chat> {
    /**
     * To start an individual chat to the specific user by email
     *
     * @param email    Email of this user
     * @param callback the callback to return the user binder or error
     */
    void startIndividualChat(String email, String welcomeMsg, ApiCallback<Chat> callback);

    /**
     * Creates a group chat.
     *
     * @param topic    Topic of the group to be created
     * @param callback the callback to return the newly created chat instance or error
     */
    void createGroupChat(String topic, ApiCallback<Chat> callback);

    /**
     * Deletes or leave the chat according to the owner of the chat. If the executor is also the
     * owner of this chat,
     * then this chat is deleted. If the executor is only normal members, then it will leave this
     * chat.
     *
     * @param chat     chat instance to be deleted
     * @param callback the callback to return the operation result: success or error
     */
    void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback);

    /**
     * Accept the chat if user is invited to
     * @param chat chat to accept
     * @param callback the callback to return the operation result: success or error
     */
    void acceptChat(Chat chat, ApiCallback<Void> callback);

    /**
     * Decline the chat if user is invited to.
     * @param chat chat to decline
     * @param callback the callback to return the operation result: success or error
     */
    void declineChat(Chat chat, ApiCallback<Void> callback);

    /**
     * Returns chat instance by binder id
     * @param binderId binder id to find a chat
     * @return return chat instance if found otherwise return null
     */
    Chat getChatById(String binderId);
}
