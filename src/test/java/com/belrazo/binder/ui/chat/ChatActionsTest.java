/*
 * Tests actions on chat messages through the chat screen. Setup signs in Bob and Ann through
 * ChatFixture, makes a "Plans" chat with Bob and opens its ChatFragment. Messages are sent through
 * the input field and send button, located by their exact text with ChatFixture.find, and acted on
 * by choosing an item in the row's ChatPopupMenu. Results are read from the list adapter's
 * DecoratedFeed items, from the rows' text or from the SDK's repos.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.binder.ui.util.Answer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {
    private String bob;
    private Chat chat;
    private ChatFragment tab;

    @Before
    public void openAChat() {
        bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        chat = ChatFixture.chat("Plans", bob);
        // The chat screen comes from a controller the SDK creates for the chat, opened and then
        // narrowed to its ChatFragment.
        tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
    }

    /**
     * Types into et_input and clicks btn_send; callers then find the row by that exact text.
     */
    private void send(String text) {
        ((EditText) tab.getView().findViewById(R.id.et_input)).setText(text);
        tab.getView().findViewById(R.id.btn_send).performClick();
        ChatFixture.idle();
    }

    /**
     * Adapter item at a list position, such as one returned by ChatFixture.find, cast to
     * DecoratedFeed.
     */
    private DecoratedFeed item(int position) {
        return (DecoratedFeed) ChatFixture.list(tab).getAdapter().getItem(position);
    }

    @Test
    public void aMessageIsEditedThenDeleted() {
        send("Helo");
        // Edit opens et_msg_input with the old text "Helo"; saving "Hello" marks the stored
        // comment as modified.
        ChatFixture.choose(ChatFixture.popup(tab, ChatFixture.find(tab, "Helo")), ChatPopupMenu.BTN_EDIT);
        EditText editor = (EditText) tab.getView().findViewById(R.id.et_msg_input);
        assertEquals("Helo", editor.getText().toString());
        editor.setText("Hello");
        tab.getView().findViewById(R.id.tv_save).performClick();
        ChatFixture.idle();
        // The row is looked up again by its new text, since the old text no longer matches.
        int row = ChatFixture.find(tab, "Hello");
        assertTrue(item(row).getOriginalFeed().getBinderComment().isModified());

        // Delete leaves one row fewer than before.
        int rows = ChatFixture.rows(tab).size();
        ChatFixture.choose(ChatFixture.popup(tab, row), ChatPopupMenu.BTN_DELETE);
        assertEquals(rows - 1, ChatFixture.rows(tab).size());
    }

    @Test
    public void aMessageIsFavouritedAndMadeATodo() {
        send("Buy milk");
        int row = ChatFixture.find(tab, "Buy milk");
        ChatPopupMenu menu = ChatFixture.popup(tab, row);
        // The menu title tells the state: Favorite before, Unfavorite after, read from a newly
        // opened popup each time.
        assertEquals(tab.getString(R.string.Favorite), menu.getMenu().findItem(ChatPopupMenu.BTN_FAVORITE).getTitle());
        ChatFixture.choose(menu, ChatPopupMenu.BTN_FAVORITE);
        assertTrue(item(row).getOriginalFeed().isFavorite());
        menu = ChatFixture.popup(tab, row);
        assertEquals(tab.getString(R.string.Unfavorite), menu.getMenu().findItem(ChatPopupMenu.BTN_FAVORITE).getTitle());

        ChatFixture.choose(menu, ChatPopupMenu.BTN_TODO);
        Answer<List<Todo>> todos = new Answer<>();
        ChatFixture.sdk().createTodoRepo(chat).fetchTodos(todos);
        assertEquals("Buy milk", todos.get().get(0).getTitle());
    }

    @Test
    public void aMessageIsPinnedThenUnpinned() {
        send("Meet at 6");
        int row = ChatFixture.find(tab, "Meet at 6");
        ChatPopupMenu menu = ChatFixture.popup(tab, row);
        // Pinning adds a last row that holds the Pinned_a_message text and the message in double
        // quotes; the label then reads Unpin.
        assertEquals(tab.getString(R.string.Pin_to_This_Binder), menu.getMenu().findItem(ChatPopupMenu.BTN_PIN).getTitle());
        ChatFixture.choose(menu, ChatPopupMenu.BTN_PIN);
        List<String> rows = ChatFixture.rows(tab);
        String pin = rows.get(rows.size() - 1);
        assertTrue(pin, pin.contains(tab.getString(R.string.Pinned_a_message)) && pin.contains("\"Meet at 6\""));

        menu = ChatFixture.popup(tab, row);
        assertEquals(tab.getString(R.string.Unpin_to_This_Binder), menu.getMenu().findItem(ChatPopupMenu.BTN_PIN).getTitle());
        // Choosing BTN_PIN again on the same row unpins the message.
        ChatFixture.choose(menu, ChatPopupMenu.BTN_PIN);
        assertFalse(item(row).getOriginalFeed().isPinned());
    }

    @Test
    public void aRecordedVoiceMessageIsSent() {
        // The recording goes to the recorder's own file path; the screen is told of the audio feed
        // before recording starts and sends it with a 1500 ms duration after it stops.
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.createFilePath();
        String path = recorder.getRecordAbsPath();
        tab.onCreateAudioFeed(path);
        assertTrue(recorder.start());
        recorder.stop(false);
        tab.onSendVoice(path, 1500);
        ChatFixture.idle();

        // The last adapter item is the voice message: feed type 0 and a media duration of 1500.
        DecoratedFeed voice = item(ChatFixture.list(tab).getAdapter().getCount() - 1);
        assertEquals(0, voice.getFeedType());
        BinderComment comment = voice.getOriginalFeed().getBinderComment();
        assertEquals(1500, comment.getMediaDuration());
    }

    @Test
    public void aMessageIsForwardedToTheChatPicked() {
        // The "Trip" chat exists before the forward, so it is listed in the chooser.
        Chat other = ChatFixture.chat("Trip");
        send("See you at 6");
        // BTN_COPY opens a chooser screen; the loop clicks each row whose binder id is the Trip
        // chat's.
        ChatFixture.choose(ChatFixture.popup(tab, ChatFixture.find(tab, "See you at 6")), ChatPopupMenu.BTN_COPY);
        MXStackActivity chooser = ChatFixture.next();
        ListView chats = ((ListFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        for (int i = 0; i < chats.getCount(); i++) {
            if (((UserBinder) chats.getItemAtPosition(i)).getBinderId().equals(other.getId())) {
                chats.performItemClick(null, i, i);
            }
        }
        ChatFixture.idle();

        // Opening Trip's own chat and finding the text there is the check that the message
        // arrived.
        ChatFragment otherTab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(other)));
        ChatFixture.find(otherTab, "See you at 6");
    }
}
