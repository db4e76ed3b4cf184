package com.belrazo.sdk.chat.model;

import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Class holding Chat details information.
 * </p>
 */
public interface ChatDetail {

    /**
     * Gets the chat description
     *
     * @param callback callback to return the description
     */
    void getChatDescription(ApiCallback<String> callback);

    /**
     * Gets the chat email address
     *
     * @param callback callback to return the email address
     */
    void getChatEmailAddress(ApiCallback<String> callback);

    /**
     * @param description chat description
     */
    void updateChatDescription(String description, ApiCallback<Void> callback);

    /**
     * @param topic chat topic
     */
    void updateChatTopic(String topic, ApiCallback<Void> callback);

    /**
     * @param coverUrl chat cover
     */
    void updateChatCover(String coverUrl, ApiCallback<Void> callback);

    /**
     * decline a sign file.
     * @param signFile signFile
     * @param declineReason  declineReason
     * @param callback ApiCallback
     */
    void declineSignFile(final SignFile signFile, final String declineReason, final ApiCallback<Void> callback);

    /**
     * update user access type in chat
     */
    void updateUserAccessType(User user, Chat.MemberAccessType accessType, ApiCallback<Void> callback);

    /**
     * invite members to chat
     */
    void inviteMembers(String email_id, List<String> emails, ApiCallback<Void> callback);

    /**
     * invite members to chat
     */
    void inviteMembers(List<User> members, @NonNull ApiCallback<Void> callback);

    /**
     * Remove a group member
     */
    void removeMember(String memberId, String memberEmail, ApiCallback<Void> callback);

    /**
     * Returns members
     */
    void getMembers(ApiCallback<List<ChatMember>> callback);

    /**
     * Sets tags for the chat
     */
    void setTags(Map<String, String> tags, @NonNull ApiCallback<Void> callback);

    /**
     * duplicate a chat
     */
    void duplicateChat(String topic, ApiCallback<Chat> callback);

    /**
     * Cleanup
     */
    void cleanup();

}
