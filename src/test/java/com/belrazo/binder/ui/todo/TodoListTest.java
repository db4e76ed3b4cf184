package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoListTest {
    /**
     * The activity hosting the tab, set by openTab; the sort, search and quick-create views are
     * found through it, outside the list.
     */
    private MXStackActivity tab;

    /** The to-do tab of the chat, as the chat screen shows it. */
    private ListView openTab(UserBinder chat) {
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                TodoFragment.class.getName(), TodoFixture.chatArgs(chat));
        tab = TodoFixture.next();
        return tab.findViewById(android.R.id.list);
    }

    /**
     * Asks the adapter for a new view of the position with no view to reuse, so a click reaches
     * the listeners bound to that row's item.
     */
    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void theTabListsSortsCompletesFlagsSearchesAndOpensTheChatsTodos() throws Exception {
        TodoFixture.user("Ann");
        UserBinder chat = TodoFixture.chat("Plans");
        TodoFixture.todo(chat, "Pay rent");
        TodoFixture.todo(chat, "Buy milk");
        TodoFixture.todo(chat, "Call Bob");
        final List<String> opened = new ArrayList<>();
        ChatController controller = TodoFixture.sdk().createChatController(
                TodoFixture.sdk().createChatRepo().getChatById(chat.getBinderId()));
        controller.setOpenTodoActionListener(new ActionListener<Todo>() {
            @Override
            public void onAction(View view, Todo todo) {
                opened.add(todo.getTitle());
            }
        });
        ListView list = openTab(chat);
        // Position 0 is the open-section header, and the to-dos follow in the order they were
        // made.
        assertEquals("[[3 open to-dos], Pay rent, Buy milk, Call Bob]", TodoFixture.rows(list));

        tab.findViewById(R.id.iv_sort).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the third sort menu item; the expected rows show it orders the to-dos by name, A
        // to Z.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().getItem(2));
        assertEquals("[[3 open to-dos], Buy milk, Call Bob, Pay rent]", TodoFixture.rows(list));

        // After sorting, position 3 is Pay rent, which is completed here. Position 2 is Call Bob
        // both before and after that change, so it is the one flagged.
        row(list, 3, R.id.task_checkbox).performClick();
        row(list, 2, R.id.task_starred_checkbox).performClick();
        assertEquals("[[2 open to-dos], Buy milk, Call Bob, [1 completed to-do]]", TodoFixture.rows(list));
        // Position 3 is now the completed header, collapsed as the previous assert shows; tapping
        // its label lists Pay rent under it.
        row(list, 3, R.id.task_label_section).performClick();
        assertEquals("[[2 open to-dos], Buy milk, Call Bob, [1 completed to-do], Pay rent]", TodoFixture.rows(list));
        assertTrue(((AbsTodo) list.getAdapter().getItem(2)).isMarked());

        ((EditText) tab.findViewById(R.id.et_search)).setText("milk");
        // The search result isn't in the list right after setText. The loop sleeps and drains the
        // main looper until one header and one row remain, giving up after 100 rounds so that the
        // assert below fails instead of hanging.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[[1 open to-do], Buy milk]", TodoFixture.rows(list));
        // Position 1 is Buy milk; the click reaches the open-to-do listener set on the controller,
        // which records the title.
        shadowOf(list).performItemClick(1);
        assertEquals("[Buy milk]", opened.toString());
        controller.cleanup();
    }

    @Test
    public void quickCreateAssignsTheMentionedMemberAndIgnoresABlankName() {
        // Bob signs in before Ann, so he exists when Ann, the last one signed in, makes the chat
        // and adds him.
        String bob = TodoFixture.user("Bob");
        TodoFixture.user("Ann");
        UserBinder chat = TodoFixture.chat("Plans", bob);
        TodoFixture.todo(chat, "Book hotel");
        ListView list = openTab(chat);
        EditText input = tab.findViewById(R.id.et_input);
        View send = tab.findViewById(R.id.btn_send);

        input.setText("   ");
        send.performClick();
        // A blank name makes no to-do, and the input keeps its text.
        assertEquals("   ", input.getText().toString());
        input.setText("Call @Bob about the keys");
        send.performClick();
        // The cleared input shows the name was taken; the @Bob mention stays in the name, and Bob,
        // a chat member, becomes the assignee.
        assertEquals("", input.getText().toString());
        assertEquals("[[2 open to-dos], Book hotel, Call @Bob about the keys]", TodoFixture.rows(list));
        assertEquals("Bob", ((AbsTodo) list.getAdapter().getItem(2)).getAssignee().getName());
    }
}
