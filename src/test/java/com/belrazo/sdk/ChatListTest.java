/*
 * Checks that a chat repo lists the signed-in user's chats and reports creations, updates and
 * deletions to its listener until cleanup. The listener records each callback as a short string,
 * and the whole sequence is compared in order at the end.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.BaseRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void theRepoListsTheUsersChatsAndTellsWhatChanged() {
        BelrazoSdk sdk = SdkFixture.start();
        SdkFixture.signInNew("Ann");
        ChatRepo repo = sdk.createChatRepo();
        SdkFixture.Answer<Chat> plans = new SdkFixture.Answer<>();
        repo.createGroupChat("Plans", plans);
        // Ann is a new user, so her first chat sits at index 0.
        assertEquals("Plans", repo.getList().get(0).getTopic());

        final List<String> heard = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Chat>() {
            @Override
            public void onCreated(List<Chat> items) {
                heard.add("created " + items.get(0).getTopic());
            }

            @Override
            public void onUpdated(List<Chat> items) {
                heard.add("updated " + items.get(0).getTopic());
            }

            @Override
            public void onDeleted(List<Chat> items) {
                heard.add("deleted " + items.get(0).getId());
            }
        });
        SdkFixture.Answer<Chat> trip = new SdkFixture.Answer<>();
        repo.createGroupChat("Trip", trip);
        plans.get().getChatDetail().updateChatTopic("Plans 2", new SdkFixture.Answer<Void>());
        repo.deleteOrLeaveChat(trip.get(), new SdkFixture.Answer<Void>());
        // After cleanup the listener is expected to hear nothing, so creating Unheard adds no
        // entry.
        repo.cleanup();
        repo.createGroupChat("Unheard", new SdkFixture.Answer<Chat>());

        // The rename changes the chat, and so does the chat entry that tells of it.
        assertEquals(Arrays.asList("created Trip", "updated Plans 2", "updated Plans 2", "deleted " + trip.get().getId()),
                heard);
        // Plans and Unheard remain because Trip was deleted, and a newly made repo sees the same
        // list.
        assertEquals(2, sdk.createChatRepo().getList().size());
    }
}
