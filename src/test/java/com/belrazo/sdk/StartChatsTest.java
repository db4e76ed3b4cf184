/*
 * Checks that a user can start a one-to-one chat by email and create a group chat. It also checks
 * that starting the one-to-one chat again returns the existing chat, not a new one.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartChatsTest {

    @Test
    public void aUserStartsAChatWithAnotherAndMakesAGroupChat() {
        BelrazoSdk sdk = SdkFixture.start();
        String bob = SdkFixture.signInNew("Bob");
        SdkFixture.signInNew("Ann");
        ChatRepo repo = sdk.createChatRepo();

        SdkFixture.Answer<Chat> started = new SdkFixture.Answer<>();
        repo.startIndividualChat(SdkFixture.email(bob), "Hi Bob", started);
        Chat chat = started.get();
        assertTrue(chat.isIndividualChat());
        // The opening message is expected as the last feed content, after a prefix ending in a
        // colon.
        assertTrue(chat.getLastFeedContent().endsWith(": Hi Bob"));
        SdkFixture.Answer<List<ChatMember>> members = new SdkFixture.Answer<>();
        chat.getChatDetail().getMembers(members);
        assertEquals(2, members.get().size());
        SdkFixture.Answer<Chat> again = new SdkFixture.Answer<>();
        // No message this time, and the same chat id is expected back.
        repo.startIndividualChat(SdkFixture.email(bob), null, again);
        assertEquals(chat.getId(), again.get().getId());

        SdkFixture.Answer<Chat> group = new SdkFixture.Answer<>();
        repo.createGroupChat("Team", group);
        assertFalse(group.get().isIndividualChat());
        assertEquals("Team", group.get().getTopic());
        // One individual chat and one group chat: the repeated start added none.
        assertEquals(2, repo.getList().size());
    }
}
