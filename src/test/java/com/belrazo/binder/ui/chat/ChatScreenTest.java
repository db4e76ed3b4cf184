/*
 * Robolectric tests that drive the chat screen end to end. Each test seeds users and a chat
 * through ChatFixture, gets a ChatController from the SDK and opens the binder screen with it. It
 * then acts through views (typing, clicking, scrolling) or through the controller, and reads the
 * chat tab's list back as text rows or as adapter items. The type helper and newsOf35Messages hold
 * the setup that tests repeat. Only the first test calls cleanup() on its controller at the end.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.binder.ui.util.Answer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * Fills the input field and taps Send, then runs ChatFixture.idle() before returning, so
     * callers read the list after the send has been handled.
     */
    private static void type(ChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.et_input)).setText(text);
        chat.getView().findViewById(R.id.btn_send).performClick();
        ChatFixture.idle();
    }

    @Test
    public void theChatShowsItsMessagesLiveAndSendsWhatIsTyped() {
        // The invite row checked below is formatted with ann first and bob second, so both ids
        // must be kept from these calls.
        String bob = ChatFixture.user("Bob");
        String ann = ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans", bob);
        ChatFixture.say(bob, chat, "Hi Ann");
        ChatController controller = ChatFixture.sdk().createChatController(chat);
        BinderFragment screen = ChatFixture.open(controller);
        ChatFragment tab = ChatFixture.chatTab(screen);

        type(tab, "Hello @" + bob);
        // This text is only spaces and a newline. The row checks below count back from the end
        // ("Hi Ann", "Hello", "Are you there?"), so they pass only if this blank send adds no row.
        type(tab, "  \n ");
        // Bob's message arrives after the screen is already open, so it must appear without
        // reopening the chat.
        ChatFixture.say(bob, chat, "Are you there?");

        List<String> rows = ChatFixture.rows(tab);
        String shown = rows.toString();
        assertTrue(shown, shown.contains(tab.getString(R.string.Msg_Invite_Binder_Member, ann, bob)));
        assertTrue(shown, rows.get(rows.size() - 3).contains("Hi Ann"));
        assertTrue(shown, rows.get(rows.size() - 2).contains("Hello @" + bob));
        // The adapter item at the same index as the "Hello" row leads to the stored comment id.
        // The chat's stored data for that comment must list exactly one mentioned user, Bob.
        DecoratedFeed hello = (DecoratedFeed) ChatFixture.list(tab).getAdapter().getItem(rows.size() - 2);
        assertEquals(Collections.singletonList(bob),
                ChatFixture.stored(chat, hello.getOriginalFeed().getBinderComment().getId(), "mentioned_user_ids"));
        assertTrue(shown, rows.get(rows.size() - 1).contains("Are you there?"));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.layout_input_box).getVisibility());
        controller.cleanup();
    }

    /** Ann's chat "News" with Bob, where Bob has said m1. to m35. */
    private static Chat newsOf35Messages(String bob) {
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("News", bob);
        // Each text ends in a dot, so a contains("m1.") lookup cannot match "m10." to "m19.".
        // Likewise "m35." names only the newest message.
        for (int i = 1; i <= 35; i++) {
            ChatFixture.say(bob, chat, "m" + i + ".");
        }
        return chat;
    }

    @Test
    public void aMessageArrivingWhileScrolledUpShowsTheNewMessageBadge() {
        String bob = ChatFixture.user("Bob");
        Chat chat = newsOf35Messages(bob);
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        ListView list = ChatFixture.list(tab);
        // Selecting position 5 of the 35 rows moves the list away from the bottom. The next
        // message therefore arrives while older rows are in view, which is the case the badge must
        // appear for.
        list.setSelection(5);
        ChatFixture.idle();

        ChatFixture.say(bob, chat, "m36.");

        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_new_message_badge).getVisibility());
    }

    @Test
    public void drawingAnEmailWithAnAttachmentLeavesTheListAsItIs() {
        String bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Mail", bob);
        MxBinderSdk core = SdkFactory.getBinderSdk();
        String bobMember = core.sendRequest(ChatFixture.request("LIST_ITEMS", chat.getId(), "type", "member", "user_id", bob))
                .getDatas().datasWithKey("items").get(0).stringValueWithKey("item_id");
        String attachment = core.sendRequest(ChatFixture.request("CREATE_ITEM", chat.getId(), "type", "resource", "name", "agenda",
                "extension", "pdf")).getDatas().stringValueWithKey("item_id");
        core.sendRequest(ChatFixture.request("CREATE_ITEM", chat.getId(), "type", "feed", "feed_type", 300, "email_subject", "Minutes",
                "email_attachment_ids", Collections.singletonList(attachment), "actor_id", bobMember,
                "timestamp", System.currentTimeMillis(), "sequence", 1000));
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        // A one-element array lets the anonymous observer count onChanged calls, since a plain
        // local int could not be changed from inside it.
        final int[] changes = {0};
        ChatFixture.list(tab).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // Finding the email row must not fire any data-set change, so the count must still be 0
        // afterwards.
        ChatFixture.find(tab, "Minutes");

        assertEquals(0, changes[0]);
    }

    @Test
    public void aJumpFromAnOldMessageShowsTheNewestAndOlderOnesLoadAtTheTop() {
        String bob = ChatFixture.user("Bob");
        Chat chat = newsOf35Messages(bob);
        ChatController controller = ChatFixture.sdk().createChatController(chat);
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(controller));
        // A separate interactor on the same binder reads the feeds directly and takes the first
        // one's id as the jump target, independent of what the screen has loaded.
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(UserBinder.of(chat.getId()).getInnerBinder(), null);
        Answer<Collection<BinderFeed>> first = new Answer<>();
        feeds.retrieveFeeds(0L, null, 1, first);
        // the window around the chat's first feed, laid out with that feed at the top
        String target = first.get().iterator().next().getId();
        // The scroll is settled by idling the main looper through the Robolectric shadow before
        // the visible position is read.
        controller.scrollToFeed(target);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ChatFixture.list(tab);
        assertEquals(target, ((DecoratedFeed) list.getItemAtPosition(list.getFirstVisiblePosition()))
                .getOriginalFeed().getId());
        List<String> rows = ChatFixture.rows(tab);
        // After the jump the last row is not "m35.", so the list holds a window around the old
        // feed rather than the whole history.
        assertFalse(rows.toString(), rows.get(rows.size() - 1).contains("m35."));

        // Tapping the badge returns to the newest messages. The adapter then holds exactly
        // LOAD_FEED_BACKWARD_COUNT rows, and the last of them is "m35.".
        tab.getView().findViewById(R.id.tv_new_message_badge).performClick();
        int shown = ChatFixture.list(tab).getAdapter().getCount();
        assertEquals(ChatPresenterImpl.LOAD_FEED_BACKWARD_COUNT, shown);
        assertTrue(ChatFixture.rows(tab).get(shown - 1).contains("m35."));

        // Calling onScroll with first visible 0, 5 visible and the full count as total simulates
        // reaching the top of the list. This must load older feeds, so the count grows and "m1."
        // can then be found.
        tab.onScroll(ChatFixture.list(tab), 0, 5, shown);
        ChatFixture.idle();
        assertTrue(ChatFixture.list(tab).getAdapter().getCount() > shown);
        ChatFixture.find(tab, "m1.");
    }

    @Test
    public void theHostSwitchesTabsAndOpensAndClosesATodo() {
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans");
        ChatController controller = ChatFixture.sdk().createChatController(chat);
        BinderFragment screen = ChatFixture.open(controller);
        // The tab constant passed to switchTab must equal the pager index that becomes current.
        controller.switchTab(ChatController.TabConstants.TODO);
        assertEquals(ChatController.TabConstants.TODO,
                ((ViewPager) screen.getView().findViewById(R.id.binder_pager)).getCurrentItem());

        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(UserBinder.of(chat.getId()).getInnerBinder(), null);
        Answer<BinderTodo> made = new Answer<>();
        todos.createTodo("Book flights", null, null, made);
        controller.openTodo(made.get().getId());
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TodoDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<TodoDetailActivity> shown = Robolectric.buildActivity(TodoDetailActivity.class, detail).setup();
        // closeTodoDetail returns true while a detail is open and starts an intent. Fed to the
        // open detail as a new intent, that intent makes the detail finish. A second call returns
        // false because nothing is open any more.
        assertTrue(controller.closeTodoDetail());
        shown.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(shown.get().isFinishing());
        assertFalse(controller.closeTodoDetail());
    }
}
