package com.belrazo.sdk.chat.model;

/**
 * A member who joined, changed or left a chat, as the members-changed listener hears it.
 */
public class ChangedChatMemberInfo {

    public enum ChangedStatus {
        JOINED,
        UPDATED,
        LEFT
    }

    private final ChangedStatus status;
    private final ChatMember member;

    public ChangedChatMemberInfo(ChangedStatus status, ChatMember member) {
        this.status = status;
        this.member = member;
    }

    public ChangedStatus getStatus() {
        return status;
    }

    public ChatMember getMember() {
        return member;
    }
}
