/*
 * Checks the helpers that turn a chat's activity into text, with users and chats set up through
 * Host. One test reads the feed lines after making a to-do, completing it and creating a folder.
 * Another builds a transaction's step rows and its expired dialog, and the last maps @mentions in
 * a text to user ids. Records are written straight to the server through ApiCalls.send, so names
 * and transaction state are set without any screen.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityTextsTest {

    @Test
    public void aChatsFeedsReadAsOneLineTexts() {
        String ann = Host.signIn("Ann Lee");
        // Sets the user's first and last names, from which the feed texts below read "Ann Lee" and
        // the actor's first name reads "Ann".
        ApiCalls.send("UPDATE_ITEM", MxBinderSdk.USERS, "item_id", ann, "first_name", "Ann", "last_name", "Lee");
        UserBinder chat = Host.newChat("Plans");
        // The last feed of a new chat is the one for its start.
        assertEquals("Ann Lee started this conversation", BinderFeedUtil.getLastFeedContent(chat));
        assertEquals("Ann", BinderFeedUtil.getActorFirstName(chat));

        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(chat.getInnerBinder(), null);
        Answer<BinderTodo> todo = new Answer<>();
        todos.createTodo("Buy milk", null, null, todo);
        assertEquals("Ann Lee added a to-do", BinderFeedUtil.getLastFeedContent(chat));
        TodoProfileInteractor profile = new TodoProfileInteractorImpl();
        profile.init(todo.get(), null);
        profile.markCompleted(true, new Answer<Void>());
        // Completion is read from the binder's last feed through getOperationInfo, not through
        // getLastFeedContent.
        assertEquals("Ann Lee completed the to-do", BinderFlowUtil.getOperationInfo(chat.getInnerBinder().getLastFeed()));

        BinderFileFolderInteractor folders = new BinderFileFolderInteractorImpl();
        // The chat's own object is referred to with its binder id as both the store and the item
        // id.
        folders.init(EntityBase.ref(chat.getBinderId(), chat.getBinderId(), BinderObject.class), null, null);
        folders.createFolder("Specs", null, new Answer<BinderFolder>());
        assertEquals("Ann Lee created folder Specs", BinderFeedUtil.getLastFeedContent(chat));
    }

    /**
     * Adds the step at index to a new layout, passing current both as the current step and as the
     * last argument, and index + 1 as the order number. It checks that the row shows that number
     * and returns the row's status text.
     */
    private static String stepRow(Activity activity, BinderTransaction trans, int index, int current, boolean upNext) {
        LinearLayout rows = new LinearLayout(activity);
        BinderTransaction.Step step = trans.getSteps().get(index);
        BinderFlowUtil.addTransStepView(activity, rows, trans, step, current, index + 1, current, upNext);
        assertEquals(String.valueOf(index + 1), ((TextView) rows.findViewById(R.id.tv_order_num)).getText().toString());
        return ((TextView) rows.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void aTransactionsStepRowsShowEachStepsStateAndItsExpiry() {
        Host.signIn("Ann Lee");
        String chatId = Host.newChat("Lease").getBinderId();
        BinderMember ann = EntityBase.ref(chatId, chatId, BinderObject.class).getMembers().get(0);
        // The server holds the transaction and its steps (the stand-in is seeded as it would be).
        String transId = ApiCalls.send("CREATE_ITEM", chatId, "type", "transaction", "title", "Sign",
                "status", 20).getDatas().stringValueWithKey("item_id");
        // Four steps with order numbers 1 to 4, all assigned to Ann, the first with a different
        // status value from the other three.
        for (int order = 1; order <= 4; order++) {
            ApiCalls.send("CREATE_ITEM", chatId, "type", "step", "transaction_id", transId, "order_number", order,
                    "status", order == 1 ? 20 : 10, "assignee_id", ann.getId());
        }
        BinderTransaction trans = EntityBase.ref(chatId, transId, BinderTransaction.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With current 2, step 1 reads Completed, step 2 (the current one) In progress, step 3
        // (right after it) Up Next, and step 4 Waiting.
        assertEquals(Arrays.asList("Completed", "In progress…", "Up Next", "Waiting…"), Arrays.asList(
                stepRow(activity, trans, 0, 2, false), stepRow(activity, trans, 1, 2, false),
                stepRow(activity, trans, 2, 2, false), stepRow(activity, trans, 3, 2, false)));
        // When upNext is true, the current step's own row reads Waiting instead.
        assertEquals("Waiting…", stepRow(activity, trans, 1, 2, true));
        LinearLayout none = new LinearLayout(activity);
        // A null step adds no row to the layout.
        BinderFlowUtil.addTransStepView(activity, none, trans, null, 2, 5, 2, false);
        assertEquals(0, none.getChildCount());

        ApiCalls.send("UPDATE_ITEM", chatId, "item_id", transId, "status", 50);
        // After the status update, the current step's row shows the expiry text in place of its
        // state.
        assertEquals("Transaction expired.", stepRow(activity, trans, 1, 2, false));
        BinderFlowUtil.showExpiredDialog(activity);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The expired dialog is showing and tells the user no action can be taken.
        assertEquals("No action can be performed", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theMentionsInATextBecomeTheMentionedUsersIds() {
        String bob = Host.signIn("Bob Stone");
        String carl = Host.signIn("Carl Hay");
        Host.signIn("Ann Lee");
        UserBinder chat = Host.newChat("Plans");
        Host.sdk().createChatRepo().getChatById(chat.getBinderId()).getChatDetail().inviteMembers(null,
                Arrays.asList(bob + "@example.com", carl + "@example.com"), new Answer<Void>());
        MentionedPeopleAdapter<Object> people = new MentionedPeopleAdapter<>(Robolectric.buildActivity(Activity.class)
                .get(), new ArrayList<>());
        List<BinderMember> members = EntityBase.ref(chat.getBinderId(), chat.getBinderId(), BinderObject.class)
                .getMembers(true);
        // Fills the adapter from the members that getMembers(true) returns; the assert below
        // expects two entries.
        MentionedPeopleUtil.addBinderMembers(people, members);

        assertEquals(2, people.getOriginalValues().size());
        // Only Bob is named in the text, by his full name, so only his id comes back, though Carl
        // is in the same list.
        assertEquals(Collections.singletonList(bob),
                MentionedPeopleUtil.getMentionedUserIds("@Bob Stone can you sign?", people.getOriginalValues()));
    }
}
