/*
 * Checks the list of to-dos assigned to Ann across her chats, and checks that screen's layout. The
 * first test builds two chats with three to-dos, assigns one to Ann and one to Bob, and sees only
 * Ann's in the list, which updates when a second one is assigned to her. A tap on a row reaches
 * the listener set on a MyTodosControllerImpl host, and recreating the activity delivers that open
 * once more. The second test counts ActionBarView instances in the window and closes the screen
 * with its left bar button.
 */
package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTodoTest {

    @Test
    public void myTodosAreListedAcrossChatsAndATapGoesToTheHostAgainAfterARecreation() {
        String bob = TodoFixture.user("Bob");
        String ann = TodoFixture.user("Ann");
        UserBinder plans = TodoFixture.chat("Plans", bob);
        UserBinder trip = TodoFixture.chat("Trip");
        TodoFixture.assign(TodoFixture.todo(plans, "Write plan"), ann);
        TodoFixture.assign(TodoFixture.todo(plans, "Read plan"), bob);
        BinderTodo hotel = TodoFixture.todo(trip, "Book hotel");
        // Titles handed to the host's listener, in the order of the calls.
        final List<String> opened = new ArrayList<>();
        MyTodosControllerImpl host = new MyTodosControllerImpl();
        host.setOpenTodoActionListener(new ActionListener<Todo>() {
            @Override
            public void onAction(View view, Todo todo) {
                opened.add(todo.getTitle());
            }
        });

        ActivityController<MyTodoActivity> controller = Robolectric.buildActivity(MyTodoActivity.class).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // Row 0 is the header with the count, which puts Book hotel at position 2 once it is
        // assigned.
        assertEquals("[[1 open to-do], Write plan]", TodoFixture.rows(list));
        // Assigning after setup changes the list without the activity being rebuilt.
        TodoFixture.assign(hotel, ann);
        assertEquals("[[2 open to-dos], Write plan, Book hotel]", TodoFixture.rows(list));

        shadowOf(list).performItemClick(2);
        assertEquals("[Book hotel]", opened.toString());
        // After the recreation the open is delivered again, so the title appears twice.
        controller.recreate();
        assertEquals("[Book hotel, Book hotel]", opened.toString());
        host.cleanup();
    }

    @Test
    public void myTodosShowsOneBarAboveItsListAndBackClosesIt() {
        TodoFixture.user("Ann");
        MyTodoActivity activity = Robolectric.buildActivity(MyTodoActivity.class).setup().get();
        assertEquals(1, bars(activity.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.todo_list_container).getVisibility());
        activity.findViewById(R.id.btn_left_text).performClick();
        assertTrue(activity.isFinishing());
    }

    private static int bars(View view) {
        // Counts this view if it is an ActionBarView, then recurses into a ViewGroup's children.
        // For a leaf view, the instanceof check fails before any cast, so the loop never runs.
        int count = view instanceof ActionBarView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += bars(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
