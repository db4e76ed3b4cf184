package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoFlowInteractorTest {
    /**
     * Rebuilt in setUp, so stored items and live subscriptions from one test never carry into the
     * next.
     */
    private CoreFixture fx;
    private String binderId;
    /**
     * The user u1's membership in binderId; tests compare creator, commenter and assignee ids
     * against it.
     */
    private String memberId;
    /**
     * Ordered log of callback labels, compared as a whole list, so an extra, missing or reordered
     * notification fails the test. JUnit 4 makes a new test instance per test method, so the list
     * starts empty in each test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        fx = new CoreFixture("u1");
        binderId = fx.binder("Plans");
        memberId = fx.member(binderId, "u1", 200);
    }

    /**
     * Collects feed_type from every feed item in binderId, in the order fx.items returns them;
     * tests compare the result by position.
     */
    private List<Long> feedTypes() {
        List<Long> types = new ArrayList<>();
        for (JsonResponseData feed : fx.items(binderId, "type", "feed")) {
            types.add(feed.longValueWithKey("feed_type"));
        }
        return types;
    }

    private BinderTodoListInteractor todoList(BinderTodoListInteractor.OnBinderTodoCallback callback) {
        BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(EntityBase.ref(binderId, binderId, BinderObject.class), callback);
        return interactor;
    }

    private BinderTodo newTodo(String name) {
        CoreFixture.Result<BinderTodo> made = new CoreFixture.Result<>();
        todoList(null).createTodo(name, null, null, made);
        return made.value;
    }

    @Test
    public void theTodoListIsWrittenByWritersOnlyAndHeardOnceSubscribedUntilCleanup() {
        BinderTodoListInteractor interactor = todoList(new BinderTodoListInteractor.OnBinderTodoCallback() {
            @Override
            public void onTodoListCreated(List<AbsTodo> todos) {
                heard.add("created " + todos.get(0).getName());
            }

            @Override
            public void onTodoListUpdated(List<AbsTodo> todos) {
                heard.add("updated " + todos.get(0).getName());
            }

            @Override
            public void onTodoListDeleted(List<AbsTodo> todos) {
                heard.add("deleted");
            }
        });
        BinderTodo early = newTodo("Early");
        CoreFixture.Result<List<AbsTodo>> snapshot = new CoreFixture.Result<>();
        interactor.subscribe(snapshot);
        BinderTodo second = newTodo("Second");
        BinderTodo third = newTodo("Third");
        interactor.moveTodo(third, early, new CoreFixture.Result<Void>());
        CoreFixture.Result<List<AbsTodo>> all = new CoreFixture.Result<>();
        interactor.retrieveAllTodoList(all);
        interactor.cleanup();
        newTodo("Late");

        assertEquals(Collections.<AbsTodo>singletonList(early), snapshot.value);
        assertEquals(Arrays.<AbsTodo>asList(third, early, second), all.value);
        assertEquals(Arrays.asList("created Second", "created Third", "updated Third", "updated Early",
                "updated Second"), heard);
        // The first stored feed has feed_type 600, the same type the copy test expects in the
        // target binder.
        assertEquals(600, fx.items(binderId, "type", "feed").get(0).longValueWithKey("feed_type"));
        assertEquals(memberId, early.getCreator().getId());

        // With access type 100 the create is refused with 403 and the count stays at four: Early,
        // Second, Third and Late.
        fx.send("UPDATE_ITEM", binderId, "item_id", memberId, "access_type", 100);
        CoreFixture.Result<BinderTodo> refused = new CoreFixture.Result<>();
        todoList(null).createTodo("Nope", null, null, refused);
        assertEquals(403, refused.errorCode);
        assertEquals(4, fx.items(binderId, "type", "todo").size());
    }

    @Test
    public void aTodoIsEditedCommentedAndAttachedWithItsChatEntriesAndNotices() {
        BinderTodo todo = newTodo("Pay rent");
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        // Listener labels are checked at the end as one sequence covering every step below.
        interactor.init(todo, new RecordingTodoListener(heard));
        interactor.markCompleted(true, new CoreFixture.Result<Void>());
        interactor.setReminderMe(1000L, new CoreFixture.Result<Void>());
        CoreFixture.Result<BinderComment> comment = new CoreFixture.Result<>();
        interactor.createComment("done?", null, null, 0, comment);
        // Adds a file item straight to the store and returns its id, which the reference then
        // points at.
        String fileId = fx.item(binderId, "file", "name", "lease.pdf");
        interactor.createReferences(Collections.singletonList(EntityBase.ref(binderId, fileId, BinderFile.class)), null);
        CoreFixture.Result<List<BinderReference>> references = new CoreFixture.Result<>();
        // Subscribing only after the reference exists means no "attachment created" label is
        // logged; the reference arrives in the snapshot instead.
        interactor.subscribeReferences(references);
        assertEquals(fileId, references.value.get(0).getFiles().get(0).getId());
        // From here on, feed changes reach the listener, so "activity created" appears only after
        // this call.
        interactor.subscribeActivities(null);
        interactor.deleteReference(references.value.get(0), null);
        interactor.deleteTodo(new CoreFixture.Result<Void>());

        assertTrue(todo.isDeleted());
        assertEquals("done?", comment.value.getText());
        assertEquals(memberId, comment.value.getCommenter().getId());
        // Seven writes, counting the create in newTodo, leave six feed entries in this order.
        assertEquals(Arrays.asList(600L, 608L, 605L, 606L, 606L, 603L), feedTypes());
        // The two "activity created" labels match the two feeds written after subscribeActivities,
        // types 606 and 603, from deleteReference and deleteTodo.
        assertEquals(Arrays.asList("todo updated", "reminder updated", "comment created", "attachment deleted",
                "activity created", "todo deleted", "activity created"), heard);
    }

    @Test
    public void otherPeoplesCommentsAndUnknownTodosAreRefusedAndAssigneesMustBeMembers() {
        BinderTodo todo = newTodo("Pay rent");
        String otherMember = fx.member(binderId, "u2", 200);
        // Stored directly with the other member as commenter, so u1 is not its author.
        String theirs = fx.item(binderId, "comment", "todo_id", todo.getId(), "text", "mine", "commenter_id", otherMember);
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);

        CoreFixture.Result<Void> edit = new CoreFixture.Result<>();
        // Editing another member's comment is refused with 403, and the stored text is still
        // "mine" afterwards.
        interactor.updateComment(EntityBase.ref(binderId, theirs, BinderComment.class), "hacked", null, edit);
        CoreFixture.Result<Void> outsider = new CoreFixture.Result<>();
        // A member reference from a different binder is answered with 404 rather than 403.
        interactor.assignTo(EntityBase.ref("elsewhere", "m9", BinderMember.class), outsider);
        CoreFixture.Result<Void> assign = new CoreFixture.Result<>();
        interactor.assignTo(EntityBase.ref(binderId, otherMember, BinderMember.class), assign);
        TodoProfileInteractor gone = new TodoProfileInteractorImpl();
        gone.init(EntityBase.ref(binderId, "nope", BinderTodo.class), null);
        CoreFixture.Result<Void> unknown = new CoreFixture.Result<>();
        gone.updateName("x", unknown);

        assertEquals(403, edit.errorCode);
        assertEquals("mine", fx.read(binderId, theirs).stringValueWithKey("text"));
        assertEquals(404, outsider.errorCode);
        assertTrue(assign.completed);
        assertEquals(otherMember, todo.getAssignee().getId());
        assertEquals(otherMember, fx.items(binderId, "type", "feed", "feed_type", 604).get(0).stringValueWithKey("effected_user_id"));
        assertEquals(404, unknown.errorCode);
    }

    @Test
    public void aTodoCopiesIntoABinderTheUserMayWriteTo() {
        BinderTodo todo = newTodo("Pay rent");
        String otherId = fx.binder("Home");
        // u1 joins Home with access type 100, which copyTodo refuses with 403 until it is raised
        // to 300 below.
        String otherMember = fx.member(otherId, "u1", 100);
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        CoreFixture.Result<Void> refused = new CoreFixture.Result<>();
        interactor.copyTodo(UserBinder.of(otherId), refused);
        fx.send("UPDATE_ITEM", otherId, "item_id", otherMember, "access_type", 300);
        CoreFixture.Result<Void> copied = new CoreFixture.Result<>();
        interactor.copyTodo(UserBinder.of(otherId), copied);

        assertEquals(403, refused.errorCode);
        assertTrue(copied.completed);
        JsonResponseData copy = fx.items(otherId, "type", "todo").get(0);
        assertEquals("Pay rent", copy.stringValueWithKey("name"));
        // The copy's creator is u1's membership in the target binder, not memberId from the source
        // binder.
        assertEquals(otherMember, copy.stringValueWithKey("creator_id"));
        // Exactly one feed of type 600 is written into the target binder by the copy.
        assertEquals(1, fx.items(otherId, "type", "feed", "feed_type", 600).size());
    }

    @Test
    public void aFlowBecomesATodoTakesAttachmentsAndIsHeardPerSubscription() {
        String fileId = fx.item(binderId, "file", "name", "plan.pdf");
        // The flow's base object is the file, and the next line stores the flow id on the file, so
        // the two items refer to each other.
        String flowId = fx.item(binderId, "flow", "base_object_id", fileId, "name", "About the plan");
        fx.send("UPDATE_ITEM", binderId, "item_id", fileId, "flow_id", flowId);
        String checklistId = fx.item(binderId, "checklist", "flow_id", flowId, "name", "Steps");
        String otherChecklist = fx.item(binderId, "checklist", "flow_id", flowId, "name", "Other");
        BinderFlow flow = EntityBase.ref(binderId, flowId, BinderFlow.class);
        RecordingFlowListener listener = new RecordingFlowListener(heard);
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        // One RecordingFlowListener fills all four listener slots, so its labels land in a single
        // ordered log.
        interactor.init(flow, listener, listener, listener, listener);

        BinderFlowInteractor unknown = new BinderFlowInteractorImpl();
        // An unknown flow needs no listeners; its subscribe fails with 404.
        unknown.init(EntityBase.ref(binderId, "nope", BinderFlow.class), null, null, null, null);
        CoreFixture.Result<Void> missing = new CoreFixture.Result<>();
        unknown.subscribe(missing);
        assertEquals(404, missing.errorCode);

        interactor.subscribe(new CoreFixture.Result<Void>());
        interactor.subscribeActivities(null);
        interactor.subscribeReferences(null);
        // Only the Steps checklist is subscribed, so the task added to Other and the new Unheard
        // checklist add no labels.
        interactor.subscribeChecklistTasks(EntityBase.ref(binderId, checklistId, BinderChecklist.class), null);
        interactor.makeTodo(true, "Review the plan", null, null);
        interactor.createReferences(Collections.singletonList(EntityBase.ref(binderId, fileId, BinderFile.class)), null, null);
        fx.item(binderId, "task", "checklist_id", checklistId);
        fx.item(binderId, "task", "checklist_id", otherChecklist);
        fx.item(binderId, "checklist", "flow_id", flowId, "name", "Unheard");
        interactor.setCompleted(true, null);

        assertTrue(flow.hasTodoFlag());
        assertEquals("Review the plan", flow.getTodo().getName());
        CoreFixture.Result<List<FlowReference>> references = new CoreFixture.Result<>();
        interactor.subscribeReferences(references);
        assertEquals(fileId, references.value.get(0).getFiles().get(0).getId());
        // Three feeds, one each from makeTodo, createReferences and setCompleted, which match the
        // three "activity created" labels.
        assertEquals(Arrays.asList(627L, 641L, 625L), feedTypes());
        assertEquals(Arrays.asList("flow updated", "activity created", "attachment created", "activity created",
                "task created", "flow updated", "activity created"), heard);
        // After cleanup the due date still changes on the flow, but no label is added, so heard
        // stays at seven entries.
        interactor.cleanup();
        interactor.setDueDate(5000L, null);
        assertEquals(5000L, flow.getDueDate());
        assertEquals(7, heard.size());
        // Once the core is disconnected, subscribe is expected to fail with error code 3000.
        fx.core.disconnect();
        CoreFixture.Result<Void> offline = new CoreFixture.Result<>();
        interactor.subscribe(offline);
        assertEquals(3000, offline.errorCode);
    }

    @Test
    public void onlyTheAssigneeSubmitsAStepWhichEndsTheTransactionWhenLast() {
        String otherMember = fx.member(binderId, "u2", 200);
        // The other member's step is stored with status 20 already, so after u1's step is
        // submitted both steps hold 20 and the transaction is expected at status 30.
        String transactionId = fx.item(binderId, "transaction", "title", "Approve", "status", 10);
        String mine = fx.item(binderId, "step", "transaction_id", transactionId, "assignee_id", memberId, "order_number", 1);
        String theirs = fx.item(binderId, "step", "transaction_id", transactionId, "assignee_id", otherMember,
                "order_number", 2, "status", 20);
        BinderTransaction transaction = EntityBase.ref(binderId, transactionId, BinderTransaction.class);
        // Same list as heard, held in a final local for the anonymous callback.
        final List<String> steps = heard;
        BinderTransactionInteractor interactor = new BinderTransactionInteractorImpl();
        interactor.init(transaction, new BinderTransactionInteractor.OnBinderTransactionCallback() {
            @Override
            public void onTransStepsCreated(List<BinderTransaction.Step> created) {
                steps.add("step created");
            }

            @Override
            public void onTransStepsUpdated(List<BinderTransaction.Step> updated) {
                steps.add("step updated " + updated.get(0).getStatus());
            }

            @Override
            public void onTransStepsDeleted(List<BinderTransaction.Step> deleted) {
                steps.add("step deleted");
            }

            @Override
            public void onAttachmentsCreated(List<BinderReference> attachments) {
                steps.add("attachment created");
            }

            @Override
            public void onAttachmentsUpdated(List<BinderReference> attachments) {
            }

            @Override
            public void onAttachmentsDeleted(List<BinderReference> attachments) {
            }
        });
        CoreFixture.Result<Void> notMine = new CoreFixture.Result<>();
        // Submitting a step assigned to someone else is refused with 403, and an unknown step id
        // is refused with 404.
        interactor.submitStep(theirs, "approve", notMine);
        CoreFixture.Result<Void> unknown = new CoreFixture.Result<>();
        interactor.submitStep("nope", "approve", unknown);
        // Stored before subscribeSteps and never logged as an attachment, so only changes after
        // subscription reach the callback.
        fx.item(binderId, "reference", "transaction_id", transactionId);
        interactor.subscribeSteps();
        CoreFixture.Result<Void> submitted = new CoreFixture.Result<>();
        interactor.submitStep(mine, "approve", submitted);

        assertEquals(403, notMine.errorCode);
        assertEquals(404, unknown.errorCode);
        assertTrue(submitted.completed);
        assertEquals(30, transaction.getStatus());
        // The first step is the one u1 submitted: it carries status 20 and an action log whose
        // button id is "approve".
        BinderTransaction.Step step = transaction.getSteps().get(0);
        assertEquals(20, step.getStatus());
        assertEquals("approve", step.getActionLogs().get(0).getClickBtnId());
        // The first feed stored in the binder is expected to have type 1225 and to carry the same
        // action logs as the submitted step.
        BinderFeed feed = EntityBase.ref(binderId, fx.items(binderId, "type", "feed").get(0).stringValueWithKey("item_id"),
                BinderFeed.class);
        assertEquals(1225, feed.getType());
        assertEquals(step.getActionLogs(), feed.getStepLogs());
        assertEquals(Collections.singletonList("step updated 20"), heard);
    }

    private static final class RecordingTodoListener implements TodoProfileInteractor.OnTodoProfileCallback {
        private final List<String> heard;

        /**
         * Keeps the caller's list itself, so labels land directly in the test's heard field.
         */
        RecordingTodoListener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onCommentsCreated(List<BinderComment> comments) {
            heard.add("comment created");
        }

        @Override
        public void onCommentsUpdated(List<BinderComment> comments) {
            heard.add("comment updated");
        }

        @Override
        public void onCommentsDeleted(List<BinderComment> comments) {
            heard.add("comment deleted");
        }

        @Override
        public void onActivitiesCreated(List<BinderFeed> activities) {
            heard.add("activity created");
        }

        @Override
        public void onActivitiesUpdated(List<BinderFeed> activities) {
            heard.add("activity updated");
        }

        @Override
        public void onActivitiesDeleted(List<BinderFeed> activities) {
            heard.add("activity deleted");
        }

        @Override
        public void onAttachmentsCreated(List<BinderReference> attachments) {
            heard.add("attachment created");
        }

        @Override
        public void onAttachmentsUpdated(List<BinderReference> attachments) {
            heard.add("attachment updated");
        }

        @Override
        public void onAttachmentsDeleted(List<BinderReference> attachments) {
            heard.add("attachment deleted");
        }

        @Override
        public void onTodoUpdated() {
            heard.add("todo updated");
        }

        @Override
        public void onTodoDeleted() {
            heard.add("todo deleted");
        }

        @Override
        public void onTodoReminderUpdated() {
            heard.add("reminder updated");
        }
    }

    /**
     * Implements all four flow callback interfaces so one instance can fill every listener slot of
     * BinderFlowInteractor.init; some labels match RecordingTodoListener's, such as "activity
     * created".
     */
    private static final class RecordingFlowListener implements BinderFlowInteractor.OnBinderFlowCallback,
            BinderFlowInteractor.OnFlowActivityCallback, BinderFlowInteractor.OnFlowChecklistCallback,
            BinderFlowInteractor.OnChecklistTaskCallback {
        private final List<String> heard;

        RecordingFlowListener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onBinderFlowUpdated() {
            heard.add("flow updated");
        }

        @Override
        public void onBinderFlowDeleted() {
            heard.add("flow deleted");
        }

        @Override
        public void onFlowTodoUpdated() {
            heard.add("flow todo updated");
        }

        @Override
        public void onFlowAttachmentsCreated(List<FlowReference> references) {
            heard.add("attachment created");
        }

        @Override
        public void onFlowAttachmentsUpdated(List<FlowReference> references) {
            heard.add("attachment updated");
        }

        @Override
        public void onFlowAttachmentsDeleted(List<FlowReference> references) {
            heard.add("attachment deleted");
        }

        @Override
        public void onActivitiesCreated(List<BinderFeed> activities) {
            heard.add("activity created");
        }

        @Override
        public void onActivitiesUpdated(List<BinderFeed> activities) {
            heard.add("activity updated");
        }

        @Override
        public void onActivitiesDeleted(List<BinderFeed> activities) {
            heard.add("activity deleted");
        }

        /**
         * The flow test subscribes to no checklists, so none of the checklist labels appear in its
         * expected log.
         */
        @Override
        public void onChecklistsCreated(List<BinderChecklist> checklists) {
            heard.add("checklist created");
        }

        @Override
        public void onChecklistsUpdated(List<BinderChecklist> checklists) {
            heard.add("checklist updated");
        }

        @Override
        public void onChecklistsDeleted(List<BinderChecklist> checklists) {
            heard.add("checklist deleted");
        }

        /**
         * Heard only for tasks of the checklist passed to subscribeChecklistTasks.
         */
        @Override
        public void onChecklistTasksCreated(List<ChecklistTask> tasks) {
            heard.add("task created");
        }

        @Override
        public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
            heard.add("task updated");
        }

        @Override
        public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
            heard.add("task deleted");
        }
    }
}
