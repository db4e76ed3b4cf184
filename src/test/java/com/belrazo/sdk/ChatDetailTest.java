/*
 * Drives one group chat's detail through a run of owner edits and checks each edit by reading it
 * back. Ann signs in last, so she is the current user and owns the chat. Bob signs in earlier only
 * so that he has an address to invite. describe flattens the member list into one string, so each
 * assertion compares the whole roster, in order, at once.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailTest {

    /**
     * Joins the members in list order as "<email> <ACCESS> <STATUS>; " entries. get() fails the
     * test unless getMembers had already answered when the call returned.
     */
    private static String describe(ChatDetail detail) {
        SdkFixture.Answer<List<ChatMember>> answer = new SdkFixture.Answer<>();
        detail.getMembers(answer);
        StringBuilder members = new StringBuilder();
        for (ChatMember member : answer.get()) {
            members.append(member.getEmail()).append(' ').append(member.getAccessType()).append(' ')
                    .append(member.getMemberStatus()).append("; ");
        }
        return members.toString();
    }

    @Test
    public void theOwnerDescribesRenamesInvitesChangesRemovesTagsAndDuplicates() {
        BelrazoSdk sdk = SdkFixture.start();
        String bob = SdkFixture.signInNew("Bob");
        String ann = SdkFixture.signInNew("Ann");
        SdkFixture.Answer<Chat> created = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", created);
        ChatDetail detail = created.get().getChatDetail();

        detail.updateChatDescription("For Q3", new SdkFixture.Answer<Void>());
        SdkFixture.Answer<String> description = new SdkFixture.Answer<>();
        detail.getChatDescription(description);
        assertEquals("For Q3", description.get());
        detail.updateChatTopic("Plans Q3", new SdkFixture.Answer<Void>());
        assertEquals("Plans Q3", sdk.createChatRepo().getChatById(created.get().getId()).getTopic());

        // Answers passed inline like this one are never checked, so an error here surfaces only
        // through the describe assertion that follows.
        detail.inviteMembers(null, Collections.singletonList(SdkFixture.email(bob)), new SdkFixture.Answer<Void>());
        String annLine = SdkFixture.email(ann) + " OWNER MEMBER; ";
        assertEquals(annLine + SdkFixture.email(bob) + " EDITOR INVITED; ", describe(detail));
        SdkFixture.Answer<List<ChatMember>> members = new SdkFixture.Answer<>();
        detail.getMembers(members);
        // Index 1 is Bob, because the previous assertion shows the owner listed first.
        detail.updateUserAccessType(members.get().get(1), Chat.MemberAccessType.VIEWER, new SdkFixture.Answer<Void>());
        assertEquals(annLine + SdkFixture.email(bob) + " VIEWER INVITED; ", describe(detail));

        detail.setTags(Collections.singletonMap("stage", "draft"), new SdkFixture.Answer<Void>());
        assertEquals("draft", sdk.createChatRepo().getChatById(created.get().getId()).getTags().get("stage"));

        SdkFixture.Answer<Chat> copy = new SdkFixture.Answer<>();
        // The copy's roster is expected at Bob's EDITOR access, not the VIEWER access just set on
        // this chat.
        detail.duplicateChat("Plans Q4", copy);
        assertEquals("Plans Q4", copy.get().getTopic());
        assertEquals(annLine + SdkFixture.email(bob) + " EDITOR INVITED; ", describe(copy.get().getChatDetail()));

        // Removes by user id, not by email, and leaves only the owner's entry.
        detail.removeMember(bob, null, new SdkFixture.Answer<Void>());
        assertEquals(annLine, describe(detail));
    }
}
