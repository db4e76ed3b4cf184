/*
 * Checks the activity line of a to-do's detail as a file is attached through the chooser and then
 * deleted. It first reads as Msg_Add_File and then as Msg_Delete_Attachment, both formatted with
 * Ann and lease.pdf. The test sets the controller, and close() destroys it after the test.
 */
package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TodoAttachmentEntriesTest {
    /**
     * Set in the test and destroyed in close(), so a finished test leaves no live detail behind.
     */
    private ActivityController<TodoDetailActivity> controller;

    @After
    public void close() {
        controller.destroy();
    }

    /**
     * The text of tv_activity_description, which both asserts compare against formatted strings.
     */
    private String activity() {
        return ((TextView) controller.get().findViewById(R.id.tv_activity_description)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void attachingThenDeletingAFileReadsAsAddedThenDeleted() {
        TodoFixture.user("Ann");
        UserBinder plans = TodoFixture.chat("Plans");
        BinderTodo todo = TodoFixture.todo(plans, "Sign lease");
        // The file exists in the chat before the detail opens, so the chooser lists it at position
        // 0.
        ApiCalls.send("CREATE_ITEM", plans.getBinderId(), "type", "file", "name", "lease.pdf");
        Intent intent = TodoDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), todo);
        controller = Robolectric.buildActivity(TodoDetailActivity.class, intent).setup();
        ListView content = controller.get().findViewById(R.id.details_content);

        // The rows: the header, the button to add files, the footer.
        content.getAdapter().getView(1, null, content).performClick();
        MXStackActivity chooser = TodoFixture.next();
        ListView files = (ListView) chooser.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // Checks the first file and confirms the choice with the right bar button.
        files.setItemChecked(0, true);
        chooser.findViewById(R.id.btn_right_text).performClick();
        assertEquals(controller.get().getString(R.string.Msg_Add_File, "Ann", "lease.pdf"), activity());

        // Idling 100 ms lets the list lay out the new attachment row before it is long-pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        content.getChildAt(1).performLongClick();
        // Item 0 of the dialog deletes the attachment.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(controller.get().getString(R.string.Msg_Delete_Attachment, "Ann", "lease.pdf"), activity());
    }
}
