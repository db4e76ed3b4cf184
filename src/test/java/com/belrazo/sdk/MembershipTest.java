/*
 * Follows one group chat from its owner to two invitees. Ann creates it and invites the others,
 * Bob accepts and then leaves, Carl declines, and the chat still exists for Ann. Each switch signs
 * a different user into the same SDK, and the repo, made once, is expected to answer for whoever
 * is signed in.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    @Test
    public void invitedUsersAcceptLeaveOrDeclineAndTheOwnerDeletes() {
        BelrazoSdk sdk = SdkFixture.start();
        String bob = SdkFixture.signInNew("Bob");
        String carl = SdkFixture.signInNew("Carl");
        String ann = SdkFixture.signInNew("Ann");
        ChatRepo repo = sdk.createChatRepo();
        SdkFixture.Answer<Chat> trip = new SdkFixture.Answer<>();
        repo.createGroupChat("Trip", trip);
        String tripId = trip.get().getId();
        trip.get().getChatDetail().inviteMembers(null, Arrays.asList(SdkFixture.email(bob), SdkFixture.email(carl)),
                new SdkFixture.Answer<Void>());
        SdkFixture.Answer<Chat> old = new SdkFixture.Answer<>();
        repo.createGroupChat("Old", old);
        // For the owner, deleteOrLeaveChat removes the chat from her list.
        repo.deleteOrLeaveChat(old.get(), new SdkFixture.Answer<Void>());
        assertNull(repo.getChatById(old.get().getId()));

        SdkFixture.signIn(bob);
        Chat invited = repo.getChatById(tripId);
        // An invitation shows up as a chat that is not yet accepted.
        assertFalse(invited.isAccepted());
        repo.acceptChat(invited, new SdkFixture.Answer<Void>());
        assertTrue(repo.getChatById(tripId).isAccepted());
        repo.deleteOrLeaveChat(repo.getChatById(tripId), new SdkFixture.Answer<Void>());
        assertNull(repo.getChatById(tripId));

        SdkFixture.signIn(carl);
        // Carl declines without accepting first.
        repo.declineChat(repo.getChatById(tripId), new SdkFixture.Answer<Void>());
        assertNull(repo.getChatById(tripId));

        SdkFixture.signIn(ann);
        // Leaving and declining remove the chat only from those users' lists.
        assertNotNull(repo.getChatById(tripId));
    }
}
