package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/**
 * A member of a chat: a user, with the member's access and whether the invitation was accepted.
 */
public interface ChatMember extends User {
    Chat.MemberAccessType getAccessType();

    Chat.MemberStatus getMemberStatus();
}
