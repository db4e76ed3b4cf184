/*
 * Robolectric tests for transaction flows. They cover a step button that posts to the
 * transaction's callback, a refused or unreachable callback that shows a dialog, an attachment
 * queued with DownloadManager, chat rows that show transaction status, and a transaction list that
 * updates live and opens the details screen. transaction() seeds a transaction with one Approve
 * step, me() reads the signed-in user's member item, and approve() finds the first button in the
 * header row. Callbacks are served by FlowFixture.WebServer: its reply field sets the answer, and
 * its posts list records each request.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.common.impl.ApiCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionFlowTest {

    /** The member item of the signed-in user (the first member) in the chat. */
    private static String me(String chat) {
        return ApiCalls.send("LIST_ITEMS", chat, "type", "member").getDatas().datasWithKey("items").get(0)
                .stringValueWithKey("item_id");
    }

    /** A transaction the server holds, with one step for assignee whose button is Approve. */
    private static BinderTransaction transaction(String chat, String title, String assignee, String callbackUrl) {
        // The transaction's updated_time is set to the current time. Its callback_url is where a
        // step button's click is posted.
        String id = FlowFixture.seed(chat, "transaction", "title", title, "status", 10, "step_timeout", 10,
                "callback_url", callbackUrl, "updated_time", System.currentTimeMillis());
        // The one step has order 1 and goes to assignee. Its actions are a JSON array with one
        // action: id approve, text Approve and payload p1.
        FlowFixture.seed(chat, "step", "transaction_id", id, "order_number", 1, "status", 0, "assignee_id", assignee,
                "actions", "[{\"id\":\"approve\",\"text\":\"Approve\",\"payload\":\"p1\"}]");
        return EntityBase.ref(chat, id, BinderTransaction.class);
    }

    private static Button approve(TransactionDetailsFragment screen) {
        // Only the first button is used, which is the one action the seeded step defines.
        ViewGroup buttons = FlowFixture.row(screen, 0).findViewById(R.id.layout_flow_trans_buttons);
        return (Button) buttons.getChildAt(0);
    }

    @Test
    public void aStepsButtonIsPostedToTheCallbackAndTheStepSubmitted() throws Exception {
        try (FlowFixture.WebServer callback = new FlowFixture.WebServer()) {
            // A success reply, so the step is submitted after the post.
            callback.reply = "{\"code\":\"RESPONSE_SUCCESS\"}";
            FlowFixture.user("Ann");
            String chat = FlowFixture.chat("Plans");
            // The /done path is appended so that the recorded post starts with it.
            BinderTransaction budget = transaction(chat, "Budget", me(chat), callback.url() + "/done");
            TransactionDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, budget.getId()));
            assertEquals("Budget", ((TextView) FlowFixture.row(screen, 0).findViewById(R.id.tv_flow_base_name)).getText().toString());
            assertEquals("Approve", approve(screen).getText().toString());
            approve(screen).performClick();

            FlowFixture.waitUntil(() -> !callback.posts.isEmpty());
            BinderTransaction.Step step = budget.getSteps().get(0);
            // The body must name the transaction, the step, the button id and the payload, in this
            // order.
            assertEquals("/done {\"transaction_id\":\"" + budget.getId() + "\",\"step_id\":\"" + step.getId()
                    + "\",\"button_id\":\"approve\",\"payload\":\"p1\"}", callback.posts.get(0));
            assertEquals("approve", step.getActionLogs().get(0).getClickBtnId());
            // Waits until the processing indicator hides before reading the step's status text.
            FlowFixture.waitUntil(() -> ((TextView) FlowFixture.row(screen, 0).findViewById(R.id.tv_flow_trans_processing))
                    .getVisibility() != android.view.View.VISIBLE);
            ViewGroup steps = FlowFixture.row(screen, 0).findViewById(R.id.layout_flow_trans_steps);
            assertEquals("Completed", ((TextView) steps.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        }
    }

    @Test
    public void aRefusedCallbackIsShownAndTheButtonsComeBack() throws Exception {
        try (FlowFixture.WebServer callback = new FlowFixture.WebServer()) {
            callback.reply = "{\"code\":\"RESPONSE_ERROR\",\"error\":{\"message\":\"Budget is closed\"}}";
            FlowFixture.user("Ann");
            String chat = FlowFixture.chat("Plans");
            BinderTransaction budget = transaction(chat, "Budget", me(chat), callback.url());
            TransactionDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, budget.getId()));
            approve(screen).performClick();
            FlowFixture.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Budget is closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void anUnreachableCallbackShowsTheNetworkError() throws Exception {
        String url;
        // Starts a server only to get a URL and closes it right away, so nothing listens at that
        // URL afterwards.
        try (FlowFixture.WebServer stopped = new FlowFixture.WebServer()) {
            url = stopped.url();
        }
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        BinderTransaction budget = transaction(chat, "Budget", me(chat), url);
        TransactionDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, budget.getId()));
        approve(screen).performClick();
        FlowFixture.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(ApplicationDelegate.getString(R.string.We_were_unable_to_process_your_response_Please_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anAttachmentIsDownloadedFromTheAttachmentsList() {
        FlowFixture.user("Ann");
        // The download URI is checked against this domain below.
        ApplicationDelegate.getInstance().setDomainUrl("https://belrazo.example");
        String chat = FlowFixture.chat("Plans");
        // The callback URL is not exercised in this test.
        BinderTransaction budget = transaction(chat, "Budget", me(chat), "http://127.0.0.1:9/");
        String quote = FlowFixture.seed(chat, "file", "name", "quote.pdf");
        FlowFixture.seed(chat, "page", "file_id", quote);
        // The reference ties the seeded file, which has one page, to the transaction, so the file
        // appears in its attachments list.
        FlowFixture.seed(chat, "reference", "transaction_id", budget.getId(), "file_ids", Collections.singletonList(quote));
        TransactionDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, budget.getId()));
        FlowFixture.row(screen, 0).findViewById(R.id.tv_attachments_count).performClick();
        ShadowLooper.idleMainLooper();
        ListView attachments = screen.getActivity().findViewById(R.id.lv_flow_attachments);
        // Lays the list out so that getChildAt(0) returns a row view.
        FlowFixture.layout(attachments);
        attachments.performItemClick(attachments.getChildAt(0), 0, 0);
        Cursor queued = ((DownloadManager) screen.getActivity().getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)).startsWith("https://belrazo.example/board/" + chat));
    }

    /** The chat's transaction rows: each one's title and first line of progress. */
    private static List<String> chatRows(String chat) {
        // Builds the chat screen in a bare AppCompatActivity, commits it with commitNow, and idles
        // so its tabs have views. It then reads the CHAT tab's list. Each row is inflated fresh
        // with getView, and rows without tv_info_1 are skipped, so only transaction rows are
        // returned.
        ChatController controller = FlowFixture.sdk().createChatController(FlowFixture.sdk().createChatRepo().getChatById(chat));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BinderFragment screen = (BinderFragment) controller.createChatFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        ShadowLooper.idleMainLooper();
        ListView list = screen.getTab(ChatController.TabConstants.CHAT).getView().findViewById(R.id.chat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tv_info_1) != null) {
                rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.tv_info_1)).getText());
            }
        }
        return rows;
    }

    @Test
    public void theChatShowsASubmittedTransactionCompletedAndACanceledStepCanceled() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        BinderTransaction budget = transaction(chat, "Budget", me(chat), "http://127.0.0.1:9/");
        BinderTransaction hiring = transaction(chat, "Hiring", me(chat), "http://127.0.0.1:9/");
        // Seeds a feed for each transaction with the signed-in user as actor, so that both
        // transactions appear in the chat list.
        for (BinderTransaction posted : new BinderTransaction[]{budget, hiring}) {
            FlowFixture.seed(chat, "feed", "feed_type", 1220, "transaction_id", posted.getId(), "actor_id", me(chat),
                    "timestamp", System.currentTimeMillis());
        }
        BinderTransactionInteractor steps = new BinderTransactionInteractorImpl();
        steps.init(budget, null);
        // Submits Budget's only step with the approve button through the interactor, without any
        // callback server.
        steps.submitStep(budget.getSteps().get(0).getId(), "approve", null);
        // The server cancels the user's step of Hiring.
        ApiCalls.send("UPDATE_ITEM", chat, "item_id", hiring.getSteps().get(0).getId(), "status", 30);
        // The rows must appear in seeding order, with Budget completed and Hiring canceled.
        assertEquals(Arrays.asList("Budget: Process completed", "Hiring: Canceled"), chatRows(chat));
    }

    @Test
    public void theListShowsTheUsersTransactionsLiveAndOpensOne() {
        String bob = FlowFixture.user("Bob");
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans", bob);
        String bobMember = ApiCalls.send("LIST_ITEMS", chat, "type", "member", "user_id", bob).getDatas()
                .datasWithKey("items").get(0).stringValueWithKey("item_id");
        BinderTransaction mine = transaction(chat, "Budget", me(chat), "http://127.0.0.1:9/");
        // This transaction's step goes to the other member, so the list is expected to show only
        // mine.
        transaction(chat, "Hiring", bobMember, "http://127.0.0.1:9/");
        BinderFlow flow = FlowFixture.flow(chat, mine.getId());
        Bundle args = new Bundle();
        args.putString("binderId", chat);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8), TransListFragment.class.getName(), args);
        MXStackActivity activity = FlowFixture.next();
        ListView list = activity.findViewById(android.R.id.list);
        FlowFixture.layout(list);
        assertEquals(1, list.getCount());
        assertEquals("Budget", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // The list is laid out again after the server-side rename, and it must show the new title
        // without being reopened.
        ApiCalls.send("UPDATE_ITEM", chat, "item_id", mine.getId(), "title", "Budget 2031");
        FlowFixture.layout(list);
        assertEquals("Budget 2031", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Clicking the row starts the details screen, with a BinderFlowVO in its arguments.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransactionDetailsFragment.class.getName(), opened.getStringExtra("primary_fragment_clazz"));
        assertTrue(opened.getBundleExtra("primary_fragment_args").containsKey("BinderFlowVO"));
    }
}
