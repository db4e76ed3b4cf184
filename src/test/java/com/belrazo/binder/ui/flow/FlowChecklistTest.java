/*
 * Takes a checklist on a to-do flow through its whole life. It is started from a saved template,
 * gets tasks added, completed and removed, is renamed and is finally deleted. Screen actions go
 * through the views and fragments of one MXStackActivity. Results are read back through a separate
 * interactor in tasks, so they reflect stored state rather than what the screen draws.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowChecklistTest {

    /**
     * Makes a fresh interactor on the flow, subscribes to its checklists and takes the first one,
     * then lists that checklist's tasks. Completed tasks get " (done)" appended: Build done and
     * Ship open give ["Build (done)", "Ship"]. The flow must already have a checklist, or get(0)
     * fails.
     */
    private static List<String> tasks(BinderFlow flow) {
        List<String> names = new ArrayList<>();
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        // Only the flow is supplied; the other four arguments are null.
        interactor.init(flow, null, null, null, null);
        Answer<List<BinderChecklist>> checklists = new Answer<>();
        interactor.subscribeChecklists(ApiCalls.relay(checklists));
        Answer<List<ChecklistTask>> tasks = new Answer<>();
        interactor.subscribeChecklistTasks(checklists.get().get(0), ApiCalls.relay(tasks));
        for (ChecklistTask task : tasks.get()) {
            names.add(task.getName() + (task.isCompleted() ? " (done)" : ""));
        }
        return names;
    }

    /**
     * Lays the list out before asking for a view holder. Before layout,
     * findViewHolderForAdapterPosition returns null and itemView would throw.
     */
    private static View taskRow(FlowChecklistFragment screen, int position) {
        android.support.v7.widget.RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        FlowFixture.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aChecklistIsStartedFromASavedOneThenEditedAndDeleted() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        BinderFlow flow = FlowFixture.todoFlow(chat, "Release");
        // A saved checklist named Launch with two tasks, offered later under "see existing".
        FlowFixture.seed(chat, "checklist_template", "name", "Launch", "tasks", Arrays.asList("Build", "Ship"));
        FileFlowDetailsFragment flowScreen = FlowFixture.open(flow);
        MXStackActivity activity = (MXStackActivity) flowScreen.getActivity();
        // The checklist link on row 0 opens the checklist start screen. The looper is idled so the
        // fragment change takes place.
        FlowFixture.row(flowScreen, 0).findViewById(R.id.tv_flow_checklist).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.tv_see_existing).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.widget.RecyclerView saved = activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.recyclerView);
        FlowFixture.layout(saved);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Picking the template replaces content_frame with a FlowChecklistFragment whose name
        // field is prefilled from it.
        FlowChecklistFragment screen = (FlowChecklistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Launch", ((TextView) screen.getView().findViewById(R.id.ed_checklist_name)).getText().toString());
        activity.findViewById(R.id.btn_right_text).performClick();
        // Saving with the right-hand button copies the template's tasks to the flow in their
        // order.
        assertEquals(Arrays.asList("Build", "Ship"), tasks(flow));

        EditText add = screen.getView().findViewById(R.id.ed_add_task);
        add.setText("Announce");
        // The Done action on the add field appends the task after the existing ones.
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        taskRow(screen, 0).findViewById(R.id.chk_checklist_task).performClick();
        assertEquals(Arrays.asList("Build (done)", "Ship", "Announce"), tasks(flow));
        FlowFixture.pick(taskRow(screen, 1), "Delete");
        // Removing Ship leaves the other two tasks in their order, with Build still done.
        assertEquals(Arrays.asList("Build (done)", "Announce"), tasks(flow));

        // The right-hand button is pressed once before the rename and once after it. The saved
        // name is read only after the second press.
        activity.findViewById(R.id.btn_right_text).performClick();
        ((EditText) screen.getView().findViewById(R.id.ed_checklist_name)).setText("Launch day");
        activity.findViewById(R.id.btn_right_text).performClick();
        // The first checklist item in the chat is looked up by id and must carry the new name.
        assertEquals("Launch day", EntityBase.ref(chat, ApiCalls.send("LIST_ITEMS", chat, "type", "checklist")
                .getDatas().datasWithKey("items").get(0).stringValueWithKey("item_id"), BinderChecklist.class).getName());

        // One more press comes before the delete area is tapped and confirmed.
        activity.findViewById(R.id.btn_right_text).performClick();
        screen.getView().findViewById(R.id.layout_delete).performClick();
        FlowFixture.confirm();
        assertEquals(0, flow.getChecklistCount());
        // With the checklist gone, the flow has none, and the file flow's screen is back in
        // content_frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FileFlowDetailsFragment);
    }
}
