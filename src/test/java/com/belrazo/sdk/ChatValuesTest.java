/*
 * Creates a group chat, checks the values it starts with, then applies the user's marks (read,
 * favorite, mute, tags, category, cover) and reads them back from a fresh lookup by id.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatValuesTest {

    @Test
    public void aChatShowsItsValuesAndTheUserMarksAndSortsIt() {
        BelrazoSdk sdk = SdkFixture.start();
        SdkFixture.signInNew("Ann");
        ChatRepo repo = sdk.createChatRepo();
        SdkFixture.Answer<Chat> created = new SdkFixture.Answer<>();
        repo.createGroupChat("Plans", created);
        Chat chat = created.get();
        assertEquals("Plans", chat.getTopic());
        assertTrue(chat.isAccepted());
        assertTrue(chat.getOwner().isMyself());
        // A new chat is expected to start with one unread feed entry, which markAsRead then
        // clears.
        assertEquals(1, chat.getUnreadFeedCount());

        chat.markAsRead(new SdkFixture.Answer<Void>());
        chat.markAsFavorite(true, new SdkFixture.Answer<Void>());
        chat.setMute(true, new SdkFixture.Answer<Void>());
        chat.getChatDetail().setTags(Collections.singletonMap("color", "red"), new SdkFixture.Answer<Void>());
        SdkFixture.Answer<Category> work = new SdkFixture.Answer<>();
        sdk.createCategoryRepo().createCategory("Work", work);
        chat.moveToCategory(work.get(), new SdkFixture.Answer<Void>());
        chat.getChatDetail().updateChatCover("/covers/plans.png", new SdkFixture.Answer<Void>());

        Chat now = repo.getChatById(chat.getId());
        assertEquals(0, now.getUnreadFeedCount());
        assertTrue(now.isFavorite());
        assertTrue(now.isMute());
        // The Chat fetched before setMute keeps its old value; only the re-fetched chat shows the
        // mute.
        assertFalse(chat.isMute());
        assertEquals(Collections.singletonMap("color", "red"), now.getTags());
        assertEquals("Work", now.getCategory().getName());
        SdkFixture.Answer<String> cover = new SdkFixture.Answer<>();
        // Unlike the other values, the cover comes back through a callback, and it is expected to
        // be the path given to updateChatCover.
        now.fetchCover(cover);
        assertEquals("/covers/plans.png", cover.get());
    }
}
