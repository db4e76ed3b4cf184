/*
 * Robolectric tests that drive a flow's to-do screens through their views and then check the
 * entities those clicks changed. The helpers pick a day in a shown date picker, compare two times
 * by calendar day, build the result intent of an assignee pick, push the to-do editor over a flow
 * screen, and write small PNG files. The tests combine these helpers with FlowFixture calls that
 * create users, chats and flows and open screens. Dialogs and fragment transactions only take
 * effect once the main looper runs, so the steps idle it before looking up a dialog or fragment by
 * tag or id.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoFlowEditorFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowTodoTest {

    /**
     * Sets a day in the picker that the previous click opened, then returns a Calendar for that
     * day. The first idle lets the shown dialog commit so that the tag lookup finds it. The second
     * idle lets the OK click's result reach the screen before the caller asserts. The returned
     * Calendar keeps the current time of day, which matters only to sameDay. The month is
     * zero-based as in Calendar, so callers pass constants such as Calendar.MAY unchanged.
     */
    private static Calendar pickDate(Activity activity, String tag, int year, int month, int day) {
        ShadowLooper.idleMainLooper();
        // If no picker was shown under tag, this returns null and the next line fails with a
        // NullPointerException.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        Calendar picked = Calendar.getInstance();
        picked.set(year, month, day);
        return picked;
    }

    /**
     * Compares only YEAR and DAY_OF_YEAR in the default time zone, so the hour is ignored. For
     * example, 20 May 2031 at 09:00 and at 23:59 both match a Calendar set to 20 May 2031, but
     * midnight of the next day does not.
     */
    private static boolean sameDay(Calendar day, long time) {
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        return other.get(Calendar.YEAR) == day.get(Calendar.YEAR) && other.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /** The assignee picker's answer: the member of the chat who is not the signed-in user. */
    private static Intent pickOther(String chat) {
        BinderMemberVO vo = new BinderMemberVO();
        // Every member who is not the signed-in user is copied over the previous one, so with
        // several such members the last one wins. With none, the VO is returned with no member
        // copied in.
        for (BinderMember member : EntityBase.ref(chat, chat, BinderObject.class).getMembers()) {
            if (!member.isMyself()) {
                vo.copyFrom(member);
            }
        }
        // The member travels under the extra key "vo", wrapped with Parceler as the other
        // Parcelable arguments here are.
        return new Intent().putExtra("vo", Parcels.wrap(vo));
    }

    /**
     * Makes a file flow into a to-do from its header row, then sets each field in turn and checks
     * the flow after each group. The second seeded file, notes.pdf, is not tied to the flow.
     */
    @Test
    public void aFlowIsMadeAToDoWhoseFieldsAreSetInItsHeader() {
        String bob = FlowFixture.user("Bob");
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans", bob);
        BinderFlow flow = FlowFixture.flow(chat, FlowFixture.seed(chat, "file", "name", "plan.pdf"));
        FlowFixture.seed(chat, "file", "name", "notes.pdf");
        FileFlowDetailsFragment screen = FlowFixture.open(flow);
        View header = FlowFixture.row(screen, 0);
        // Switching the to-do toggle on comes before the title is typed into the same header.
        FlowFixture.tap(header.findViewById(R.id.swt_flow_todo));
        EditText name = header.findViewById(R.id.et_todo_title);
        name.setText("Review plan");
        // Fires the keyboard's Done action after setText; the assertions below read the title only
        // after this action.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(flow.hasTodoFlag());
        assertEquals("Review plan", flow.getTodo().getName());

        header.findViewById(R.id.chk_flow_todo_completed).performClick();
        header.findViewById(R.id.iv_flow_todo_flag).performClick();
        EditText note = header.findViewById(R.id.et_todo_des);
        note.setText("Before Friday");
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Completion comes from the checkbox and the flag from the icon, and one assertion covers
        // both.
        assertTrue(flow.isCompleted() && flow.isMarked());
        assertEquals("Before Friday", flow.getNote());

        header.findViewById(R.id.tv_due_date).performClick();
        // The due-date picker is found by the fragment's constant tag, while the reminder picker
        // below is found by a literal tag.
        Calendar due = pickDate(screen.getActivity(), AbsFlowDetailsFragment.FLOW_DUE_DATE_DLG, 2031, Calendar.MAY, 20);
        assertTrue(sameDay(due, flow.getDueDate()));
        header.findViewById(R.id.tv_remind_me).performClick();
        Calendar remind = pickDate(screen.getActivity(), "REMIND_DATE_PICKER", 2031, Calendar.MAY, 19);
        assertTrue(sameDay(remind, flow.getReminderTime()));

        header.findViewById(R.id.tv_assignee).performClick();
        // Robolectric starts no real picker activity, so the picker's answer is handed to
        // onActivityResult directly.
        screen.onActivityResult(100, Activity.RESULT_OK, pickOther(chat));
        assertEquals(bob, flow.getAssignee().getUserId());

        // Opens the attachments list inside the stack activity, taps its first row, chooses the
        // second entry of the dialog that follows, and confirms with the right title-bar button.
        // The check expects exactly one reference on the flow, and that it is not deleted.
        header.findViewById(R.id.tv_attachments_count).performClick();
        ShadowLooper.idleMainLooper();
        MXStackActivity activity = (MXStackActivity) screen.getActivity();
        ListView attachments = activity.findViewById(R.id.lv_flow_attachments);
        attachments.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        activity.findViewById(R.id.btn_right_text).performClick();
        assertEquals(1, flow.getReferences().size());
        assertFalse(flow.getReferences().get(0).isDeleted());
    }

    /**
     * Pushes a to-do editor over the given flow screen and returns it once its view exists. The
     * to-do is copied into a BinderTodoVO, wrapped with Parceler under arg_base_object, and the
     * flow screen is set as the editor's target fragment.
     */
    private static TodoFlowEditorFragment openEditor(AbsFlowDetailsFragment<?, ?, ?> over, BinderTodo todo) {
        TodoFlowEditorFragment editor = new TodoFlowEditorFragment();
        editor.setTargetFragment(over, 0);
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        Bundle args = new Bundle();
        args.putParcelable("arg_base_object", Parcels.wrap(vo));
        args.putInt("arg_base_object_type", 40);
        UIDevice.pushFragment(over.getActivity(), editor, args, true, TodoFlowEditorFragment.TAG);
        // Lets the push commit; without this idle, getView() on the returned editor would still be
        // null.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /**
     * Edits the title, note, priority, due date, reminder and assignee in the editor, saves with
     * the right title-bar button, and checks the to-do. It then reopens the editor and deletes the
     * to-do.
     */
    @Test
    public void theToDoEditorSavesTheChangedFieldsAndDeletesTheToDo() {
        String bob = FlowFixture.user("Bob");
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans", bob);
        BinderFlow flow = FlowFixture.todoFlow(chat, "Review");
        BinderTodo todo = flow.getTodo();
        FileFlowDetailsFragment screen = FlowFixture.open(flow);
        TodoFlowEditorFragment editor = openEditor(screen, todo);
        EditText title = editor.getView().findViewById(R.id.et_todo_title);
        assertEquals("Review", title.getText().toString());
        title.setText("Review plan");
        ((EditText) editor.getView().findViewById(R.id.et_todo_des)).setText("Before Friday");
        editor.getView().findViewById(R.id.swt_priority).performClick();
        editor.getView().findViewById(R.id.layout_due_date).performClick();
        Calendar due = pickDate(editor.getActivity(), TodoFlowEditorFragment.DUE_DATE_PICKER_DLG, 2031, Calendar.MAY, 20);
        editor.getView().findViewById(R.id.layout_remind_me).performClick();
        // After the reminder day, a time picker is shown under REMIND_TIME_PICKER_DLG; the next
        // statement accepts it with OK and leaves the time unchanged.
        Calendar remind = pickDate(editor.getActivity(), TodoFlowEditorFragment.REMIND_DATE_PICKER_DLG, 2031, Calendar.MAY, 19);
        ((DialogFragment) editor.getActivity().getFragmentManager().findFragmentByTag(TodoFlowEditorFragment.REMIND_TIME_PICKER_DLG))
                .getDialog().findViewById(R.id.ok).performClick();
        editor.onActivityResult(100, Activity.RESULT_OK, pickOther(chat));
        // This save is the step that writes every edit above into the to-do entity.
        editor.getActivity().findViewById(R.id.btn_right_text).performClick();
        assertEquals("Review plan", todo.getName());
        assertEquals("Before Friday", todo.getNote());
        assertTrue(todo.isMarked());
        // The due date is read from the flow, and the reminder from the to-do.
        assertTrue(sameDay(due, flow.getDueDate()) && sameDay(remind, todo.getReminderTime()));
        assertEquals(bob, todo.getAssignee().getUserId());

        ShadowLooper.idleMainLooper();
        // After the save, the fragment now in content_frame is looked up again and used as the
        // target, instead of reusing screen.
        editor = openEditor((FileFlowDetailsFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame), todo);
        editor.getView().findViewById(R.id.tv_delete).performClick();
        // The delete click asks for confirmation, and this answers it.
        FlowFixture.confirm();
        assertTrue(todo.isDeleted());
    }

    /**
     * The editor shows a to-do that was created through the chat's to-do list interactor instead
     * of through a flow. The flow screen opened below belongs to a different to-do and serves only
     * as the editor's host.
     */
    @Test
    public void theToDoEditorShowsAChatToDoThatHasNoFlow() {
        String chat = FlowFixture.chat("Plans", FlowFixture.user("Bob"));
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(EntityBase.ref(chat, chat, BinderObject.class), null);
        Answer<BinderTodo> made = new Answer<>();
        // ApiCalls.relay delivers the created to-do into made, and made.get() then reads it back.
        todos.createTodo("Pay rent", null, null, ApiCalls.relay(made));
        TodoFlowEditorFragment editor = openEditor(FlowFixture.open(FlowFixture.todoFlow(chat, "Review")), made.get());
        assertEquals("Pay rent", ((EditText) editor.getView().findViewById(R.id.et_todo_title)).getText().toString());
    }

    /**
     * Writes a 40 by 30 ARGB bitmap as a PNG at quality 100 into the temp folder. The extension in
     * name is never checked, so clip.mp4 also holds PNG bytes. The try-with-resources closes the
     * stream even if compress throws.
     */
    private static File picture(String name) throws IOException {
        File file = new File(ApplicationDelegate.getTempFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Opens the to-do details screen and posts a comment that mentions bob. It then adds one
     * attachment from each of the six entries of the add menu and checks the attachment names, the
     * activity rows, opening a file, and deleting one.
     */
    @Test
    public void aToDoTakesCommentsAndAttachmentsFromEachSourceOfTheSelector() throws Exception {
        String bob = FlowFixture.user("Bob");
        String ann = FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans", bob);
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(EntityBase.ref(chat, chat, BinderObject.class), null);
        final Answer<BinderTodo> made = new Answer<>();
        todos.createTodo("Pay rent", null, null, ApiCalls.relay(made));
        final BinderTodo todo = made.get();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        Bundle args = new Bundle();
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putInt("arg_start_from_tag", 1);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8), TodoDetailsFragment.class.getName(), args);
        MXStackActivity activity = FlowFixture.next();
        TodoDetailsFragment screen = (TodoDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((EditText) screen.getView().findViewById(R.id.et_input)).setText("Paid? @" + bob);
        screen.getView().findViewById(R.id.btn_send).performClick();
        // After the send, the adapter is expected to hold two items.
        assertEquals(2, screen.mAdapter.getItemCount());
        // The mention is checked on the server: the newest matching comment for this to-do must
        // list exactly bob in mentioned_user_ids.
        assertEquals(Collections.singletonList(bob), ApiCalls.send("LIST_ITEMS", chat, "type", "comment", "todo_id",
                todo.getId()).getDatas().datasWithKey("items").get(0).valueWithKey("mentioned_user_ids"));

        File photo = picture("photo.png");
        File video = picture("clip.mp4");
        // Registers a duration of 3000 ms for the video's path with Robolectric, so a metadata
        // read of that file reports a length.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        File notes = new File(ApplicationDelegate.getTempFolder(), "notes.txt");
        // Creates notes.txt as an empty file.
        new FileOutputStream(notes).close();
        MXPlace office = new MXPlace();
        office.setAddress("1 Main St");
        office.setOriginalPath(picture("map.png").getPath());
        Intent[] results = {new Intent().setData(Uri.fromFile(photo)), new Intent().setData(Uri.fromFile(video)),
                new Intent().setData(Uri.fromFile(notes)), new Intent().putExtra("place", office)};
        // The request codes pair by index with the results above and are used only for menu
        // entries 0 to 3.
        int[] requests = {2, 5, 11, 10};
        // Entries 0 to 3 are answered through onActivityResult, entry 4 needs no answer, and entry
        // 5 opens a link dialog. Each pass waits until the reference count reaches source + 1, so
        // exactly one reference is added per entry and in menu order. For example, source 2 waits
        // for 3 references.
        for (int source = 0; source < 6; source++) {
            screen.getView().findViewById(R.id.iv_addbutton).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
            if (source < 4) {
                // The picker, camera or location screen answers.
                screen.onActivityResult(requests[source], Activity.RESULT_OK, results[source]);
            } else if (source == 5) {
                AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) shadowOf(link).getView()).setText("https://example.com/plan");
                link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // The lambda needs an effectively final value, and source changes on every pass, so
            // the target count is copied into a final local.
            final int count = source + 1;
            FlowFixture.waitUntil(() -> todo.getReferences().size() == count);
        }
        List<String> names = new ArrayList<>();
        for (BinderReference reference : todo.getReferences()) {
            names.add(((BinderFile) reference.getFiles().get(0)).getName());
        }
        // The first four names are the three files and the place's address. The fifth name is not
        // checked, and the sixth is the host part of the link.
        assertEquals(Arrays.asList("photo.png", "clip.mp4", "notes.txt", "1 Main St"), names.subList(0, 4));
        assertEquals("example.com", names.get(5));

        // Each attachment has its activity row, which opens its file and deletes it.
        assertEquals(ann + " added file photo.png", FlowFixture.info(screen, 2));
        assertEquals(ann + " added file clip.mp4", FlowFixture.info(screen, 3));
        FlowFixture.row(screen, 2).findViewById(R.id.tv_attachment_name).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the attachment's name starts an activity whose primary fragment class is the
        // pager fragment named here.
        assertEquals("com.belrazo.binder.ui.pageview.PagerFragmentImpl", viewer.getStringExtra("primary_fragment_clazz"));
        FlowFixture.pick(FlowFixture.row(screen, 2), "Delete");
        FlowFixture.confirm();
        // Six references minus the deleted photo leaves five.
        assertEquals(5, todo.getReferences().size());
        assertEquals(ann + " deleted attachment photo.png", FlowFixture.info(screen, 2));
    }
}
