/*
 * Wraps a BinderMember as a chat member, using UserImpl for the shared user data and working out
 * the access type and membership status once in the constructor. The getters return those stored
 * values and do not follow later changes to the member.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

/**
 * The implementation for Chat Member.
 */
public class ChatMemberImpl extends UserImpl implements ChatMember {

    private final Chat.MemberAccessType accessType;
    private final Chat.MemberStatus memberStatus;

    public ChatMemberImpl(BinderMember binderMember) {
        super(binderMember);

        accessType = resolveAccessType(binderMember);
        memberStatus = resolveMemberStatus(binderMember);
    }

    /**
     * Owner wins over editor, and editor over viewer; a member with none of these flags gets NONE.
     */
    private Chat.MemberAccessType resolveAccessType(BinderMember binderMember) {
        Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
        if (binderMember.isOwner()) {
            accessType = Chat.MemberAccessType.OWNER;
        } else if (binderMember.isEditor()) {
            accessType = Chat.MemberAccessType.EDITOR;
        } else if (binderMember.isViewer()) {
            accessType = Chat.MemberAccessType.VIEWER;
        }
        return accessType;
    }

    /**
     * Only status 0 maps to MEMBER; every other status value counts as INVITED.
     */
    private Chat.MemberStatus resolveMemberStatus(BinderMember member) {
        Chat.MemberStatus memberStatus = Chat.MemberStatus.INVITED;
        if (member.getStatus() == 0) {
            memberStatus = Chat.MemberStatus.MEMBER;
        }
        return memberStatus;
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public Chat.MemberStatus getMemberStatus() {
        return memberStatus;
    }

}
