package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoDetailTest {
    private UserBinder plans;
    private BinderTodo todo;
    private ActivityController<TodoDetailActivity> controller;

    /** Ann's to-do in her chat Plans, in the detail a host opens. */
    private void open(String name) {
        TodoFixture.user("Ann");
        plans = TodoFixture.chat("Plans");
        todo = TodoFixture.todo(plans, name);
        Intent intent = TodoDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), todo);
        // setup runs create, start and resume, so views can be found at once.
        controller = Robolectric.buildActivity(TodoDetailActivity.class, intent).setup();
    }

    /** A detail that stays open would still hear the bus in the next test. */
    @After
    public void close() {
        controller.destroy();
    }

    /**
     * Generic, so callers get the view typed to whatever they assign it to without a cast; a wrong
     * type fails with ClassCastException at the call site.
     */
    private <V extends View> V view(int id) {
        return controller.get().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Lists the names of all to-dos in a chat, in the order the interactor returns them, read from
     * the Answer after the call. The asserts compare its toString, for example "[Book hotel]".
     */
    private static List<String> todoNames(UserBinder chat) {
        Answer<List<AbsTodo>> todos = new Answer<>();
        BinderTodoListInteractorImpl interactor = new BinderTodoListInteractorImpl();
        interactor.init(chat.getInnerBinder(), null);
        interactor.retrieveAllTodoList(todos);
        List<String> names = new ArrayList<>();
        for (AbsTodo t : todos.get()) {
            names.add(t.getName());
        }
        return names;
    }

    @Test
    public void theDetailRenamesFlagsCompletesNotesCommentsAndCloses() {
        open("Buy milk");
        assertEquals("Buy milk", text(view(R.id.title_text)));
        view(R.id.title_text).performClick();
        EditText title = view(R.id.title_edit);
        // A title made only of spaces is rejected: after Done, the name is still Buy milk.
        title.setText("  ");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Buy milk", todo.getName());
        title.setText("Buy oat milk");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Buy oat milk", text(view(R.id.title_text)));
        // One click each marks and completes the to-do, and both show on the entity.
        view(R.id.chk_task_favorite).performClick();
        view(R.id.chk_task_completed).performClick();
        assertTrue(todo.isMarked() && todo.isCompleted());

        view(R.id.tv_task_note).performClick();
        MXStackActivity note = TodoFixture.next();
        ((EditText) note.findViewById(R.id.et_todo_des)).setText("Two litres");
        // Saving finishes the note screen, and the detail then shows the text.
        note.findViewById(R.id.btn_right_text).performClick();
        assertTrue(note.isFinishing());
        assertEquals("Two litres", text(view(R.id.tv_task_note)));

        view(R.id.tv_add_comment).performClick();
        MXStackActivity comments = TodoFixture.next();
        // Two comments are sent in order. The list shows both with the oldest first, and the
        // detail's activity line shows the latest one, Any.
        for (String comment : new String[]{"Which brand?", "Any"}) {
            ((EditText) comments.findViewById(R.id.et_todo_comment)).setText(comment);
            comments.findViewById(R.id.btn_send).performClick();
        }
        ListView list = comments.findViewById(R.id.lv_todo_comments);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Which brand?", ((BinderComment) list.getAdapter().getItem(0)).getText());
        assertEquals("Any", text(view(R.id.tv_activity_description)));

        // The right bar button closes the detail.
        view(R.id.btn_right_text).performClick();
        assertTrue(controller.get().isFinishing());
    }

    private void pickDate(int year, int month, int day) {
        // The first idle lets the click's work add the picker so the tag lookup can find it. The
        // last idle lets the work posted by the OK handler run.
        ShadowLooper.idleMainLooper();
        // Found through the platform fragment manager by the tag the picker is shown with.
        DatePickerDialog picker = (DatePickerDialog) controller.get().getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is zero-based as in Calendar, so Calendar.MAY is passed as it is.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void remove(View view) {
        // A long press shows a popup menu whose first item's listener is called directly; in both
        // uses below, that item removes the value.
        view.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    @Test
    public void dueDateAndReminderAreSetWithThePickersAndRemovedWithALongPress() {
        open("Pay rent");
        view(R.id.tv_task_due_date).performClick();
        pickDate(2031, Calendar.MAY, 20);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(todo.getDueDate());
        // Only the day of the month is checked, so the time of day and the zone have no effect on
        // the result.
        assertEquals(20, due.get(Calendar.DAY_OF_MONTH));

        view(R.id.tv_reminder_me).performClick();
        pickDate(2031, Calendar.MAY, 19);
        // The reminder needs one more dialog after the date, confirmed with its ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(todo.getReminderTime());
        assertEquals(19, reminder.get(Calendar.DAY_OF_MONTH));

        remove(view(R.id.tv_task_due_date));
        remove(view(R.id.tv_reminder_me));
        // Removed values read 0, and the due-date label returns to Set_due_date.
        assertEquals(0, todo.getDueDate());
        assertEquals(0, todo.getReminderTime());
        assertEquals(controller.get().getString(R.string.Set_due_date), text(view(R.id.tv_task_due_date)));
    }

    @Test
    public void afterARecreationADeletionConfirmedInTheDialogStillClosesTheDetail() {
        open("Old task");
        // Recreating first checks that the delete dialog still reaches the new activity.
        controller.recreate();
        view(R.id.delete_item).performClick();
        // NEGATIVE keeps the to-do; POSITIVE deletes it and closes the detail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(todo.isDeleted());

        view(R.id.delete_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(todo.isDeleted());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Picks action in the copy-or-move dialog (0 copies and 1 moves, as the asserts below show).
     * It then clicks each row of the chat chooser that is a UserBinder named chat, skipping rows
     * of other types.
     */
    private void copyOrMoveTo(int action, String chat) {
        view(R.id.tv_task_copy_or_move).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        MXStackActivity chooser = TodoFixture.next();
        ListView chats = chooser.findViewById(android.R.id.list);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            Object item = chats.getAdapter().getItem(i);
            if (item instanceof UserBinder && chat.equals(((UserBinder) item).getName())) {
                shadowOf(chats).performItemClick(i);
            }
        }
    }

    @Test
    public void aTodoIsCopiedAndMovedToAnotherChat() {
        open("Book hotel");
        UserBinder trip = TodoFixture.chat("Trip");
        // A choice made for a screen opened from elsewhere (start tag 3) is not this detail's.
        ActionEvent elsewhere = new ActionEvent(trip, 110);
        Bundle from = new Bundle();
        from.putInt("arg_start_from_tag", 3);
        elsewhere.setTag(from);
        // Posted on the shared bus while the detail is listening; Trip must still be empty
        // afterwards.
        BusProvider.getInstance().post(elsewhere);
        assertEquals("[]", todoNames(trip).toString());

        // A copy leaves the original in Plans. A move then takes it out of Plans, leaves Trip with
        // two, and closes the detail.
        copyOrMoveTo(0, "Trip");
        assertEquals("[Book hotel]", todoNames(trip).toString());
        assertEquals("[Book hotel]", todoNames(plans).toString());
        copyOrMoveTo(1, "Trip");
        assertEquals("[Book hotel, Book hotel]", todoNames(trip).toString());
        assertEquals("[]", todoNames(plans).toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void filesAreAttachedThroughTheChooserOpenedAndDeleted() {
        open("Sign lease");
        // Both files exist in the chat before the chooser opens, at positions 0 and 1.
        ApiCalls.send("CREATE_ITEM", plans.getBinderId(), "type", "file", "name", "lease.pdf");
        ApiCalls.send("CREATE_ITEM", plans.getBinderId(), "type", "file", "name", "id.png");
        ListView content = view(R.id.details_content);
        // The rows: the header, the button to add files, the footer.
        content.getAdapter().getView(1, null, content).performClick();
        MXStackActivity chooser = TodoFixture.next();
        ListView files = (ListView) chooser.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        files.setItemChecked(0, true);
        files.setItemChecked(1, true);
        chooser.findViewById(R.id.btn_right_text).performClick();
        List<BinderReference> attached = todo.getReferences();
        assertEquals(2, attached.size());
        // Row 1 now shows the first attachment, lease.pdf.
        assertEquals("lease.pdf", ((TextView) content.getAdapter().getView(1, null, content)
                .findViewById(R.id.tv_attachment_name)).getText().toString());

        // Clicking an attachment row starts a file viewer whose fragment args carry a BinderFileVO
        // wrapped with Parceler; its item id is that of the attached file.
        content.getAdapter().getView(1, null, content).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BinderFileVO file = Parcels.unwrap(viewer.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        assertEquals(attached.get(0).getFiles().get(0).getId(), file.getItemId());

        // After the idle lets the list lay out, long-pressing row 1 and taking item 0 deletes one
        // of the two attachments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        content.getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(1, todo.getReferences().size());
    }

    /**
     * Builds a fresh row view for the position and reads its tv_title.
     */
    private static String title(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title));
    }

    @Test
    public void theAssigneeIsPickedFromTheMembersWhoseListFollowsTheChat() {
        String bob = TodoFixture.user("Bob");
        String carl = TodoFixture.user("Carl");
        TodoFixture.user("Ann");
        // Bob is a member of Plans, while Carl is not yet.
        plans = TodoFixture.chat("Plans", bob);
        todo = TodoFixture.todo(plans, "Call the bank");
        controller = Robolectric.buildActivity(TodoDetailActivity.class,
                TodoDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), todo)).setup();
        view(R.id.tv_set_assignee).performClick();
        MXStackActivity assign = TodoFixture.next();
        ListView members = assign.findViewById(android.R.id.list);
        // Three rows, with No one at 0 and Bob at 2.
        assertEquals(3, members.getAdapter().getCount());
        assertEquals(controller.get().getString(R.string.No_one), title(members, 0));
        assertEquals("Bob", title(members, 2));

        // Carl joins while the list is open.
        TodoFixture.join(plans, carl);
        // The adapter is read again, so the new row 3 shows without the picker being reopened.
        assertEquals("Carl", title(members, 3));

        // Picking Bob closes the picker and assigns him, and the detail shows his name.
        shadowOf(members).performItemClick(2);
        assertTrue(assign.isFinishing());
        assertEquals("Bob", todo.getAssignee().getName());
        assertEquals("Bob", text(view(R.id.tv_set_assignee)));

        // The picker other screens open gives back the member chosen, and assigns no one.
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        // Opens the same fragment for a result with request code 100, hosted in the activity class
        // Navigator.getActivity(8) returns, with args naming the to-do.
        UIDevice.showAdaptiveUIForResult(controller.get(), null, 100, Navigator.getActivity(8),
                SelectAssigneeFragment.class.getName(), args);
        MXStackActivity picker = TodoFixture.next();
        // Row 3 is Carl, and the result's "vo" extra wraps a BinderMemberVO for him. The assignee
        // stays Bob because this picker only reports the choice.
        shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(3);
        BinderMemberVO picked = Parcels.unwrap(shadowOf(picker).getResultIntent().getParcelableExtra("vo"));
        assertEquals("Carl", picked.toBinderMember().getName());
        assertEquals("Bob", todo.getAssignee().getName());
    }
}
