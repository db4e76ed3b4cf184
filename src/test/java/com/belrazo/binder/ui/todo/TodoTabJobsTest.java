package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The To-Do tab of a chat's screen as the SDK makes it, with no listener of the host: a tap and
 * ChatController.openTodo open the to-do's detail; and My To-Dos while chats are made.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTabJobsTest {
    private ChatController controller;
    private BinderFragment screen;
    private TodoDetailActivity detail;

    /** The chat's screen that the host shows, on its To-Do tab. */
    private void openScreen(UserBinder chat) {
        controller = TodoFixture.sdk().createChatController(TodoFixture.sdk().createChatRepo().getChatById(chat.getBinderId()));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen = (BinderFragment) controller.createChatFragment();
        // commitNow adds the fragment at once, so its views exist when switchTab and getTab run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        controller.switchTab(ChatController.TabConstants.TODO);
        // Runs queued main-thread work so that the tab's list is loaded before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    /** The to-do detail the chat's screen started. */
    private void openDetail() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TodoDetailActivity.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent passes the to-do the chat screen chose to the detail
        // activity.
        detail = Robolectric.buildActivity(TodoDetailActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        if (detail != null) {
            detail.finish();
        }
        if (controller != null) {
            controller.cleanup();
        }
    }

    @Test
    public void aTapInTheTodoTabOpensItsDetailWhereItIsFlagged() {
        TodoFixture.user("Ann");
        UserBinder chat = TodoFixture.chat("Plans");
        TodoFixture.todo(chat, "Pay rent");
        BinderTodo milk = TodoFixture.todo(chat, "Buy milk");
        openScreen(chat);
        ListView list = screen.getTab(ChatController.TabConstants.TODO).getView().findViewById(android.R.id.list);
        // Called for its looper idle, so the adapter holds the loaded to-dos before the search
        // below; the returned text is not used.
        TodoFixture.rows(list);
        // Buy milk's position is found by equality with the made to-do, not assumed, since the
        // header rows shift positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (milk.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }

        openDetail();
        assertEquals("Buy milk", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        detail.findViewById(R.id.chk_task_favorite).performClick();
        // The flag set in the detail shows on the BinderTodo object made before the screen opened.
        assertTrue(milk.isMarked());
    }

    @Test
    public void openTodoOpensTheTodosDetailWhereItIsDeleted() {
        TodoFixture.user("Ann");
        UserBinder chat = TodoFixture.chat("Plans");
        BinderTodo rent = TodoFixture.todo(chat, "Pay rent");
        openScreen(chat);
        // Opens the to-do by its id through the controller, with no tap in the list.
        controller.openTodo(rent.getId());

        openDetail();
        assertEquals("Pay rent", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        detail.findViewById(R.id.delete_item).performClick();
        // Deleting asks first; the positive button confirms, and idling runs the follow-up work,
        // so the to-do is deleted and the detail finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rent.isDeleted());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myTodosShowATodoAssignedInAChatMadeWhileTheyAreOpen() {
        String ann = TodoFixture.user("Ann");
        ActivityController<MyTodoActivity> myTodos = Robolectric.buildActivity(MyTodoActivity.class).setup();
        ListView list = myTodos.get().findViewById(android.R.id.list);
        // Ann has no to-dos yet, so the list shows no rows at all, not even a header.
        assertEquals("[]", TodoFixture.rows(list));

        UserBinder trip = TodoFixture.chat("Trip");
        // The chat and the to-do are made while My To-Dos is open. rows idles the looper, so the
        // list shows the new assignment without being reopened.
        TodoFixture.assign(TodoFixture.todo(trip, "Book hotel"), ann);
        assertEquals("[[1 open to-do], Book hotel]", TodoFixture.rows(list));
        myTodos.destroy();
    }
}
