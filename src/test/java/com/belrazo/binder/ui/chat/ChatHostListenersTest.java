/*
 * Checks that each listener a host sets on a ChatController is called by the matching action on
 * the chat's screen. Where a test then clears the listener, the SDK's own action runs instead. The
 * before-hook signs in Bob then Ann, so Ann views a chat with Bob, and makes the controller. Tests
 * that use a listener set it before open() builds the screen. Feeds, meets, calls and transactions
 * that no screen action makes are written straight to the server through ApiCalls.send as
 * key-value pairs. Heard records what each listener receives, and the after-hook ends any meet and
 * clears the open-in URIs.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.Answer;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.meetsdk.MeetEngine;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's listeners on a chat's controller, called by what the user does on the chat's screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatHostListenersTest {
    private String bob;
    private Chat chat;
    private ChatController controller;

    /** What a listener heard, one value a call. */
    private static final class Heard<T> implements ActionListener<T> {
        /**
         * Values in call order; the view passed with each call is dropped.
         */
        final List<T> values = new ArrayList<>();

        @Override
        public void onAction(View view, T value) {
            values.add(value);
        }
    }

    @Before
    public void makeAChat() {
        bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        chat = ChatFixture.chat("Plans", bob);
        controller = ChatFixture.sdk().createChatController(chat);
    }

    @After
    public void endTheMeet() {
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(new Answer<String>());
        }
        // Clears the URIs handed in by the last test, so no later test's screen gets them.
        ApplicationDelegate.getInstance().setOpenInUris(null);
    }

    private ChatFragment open() {
        return ChatFixture.chatTab(ChatFixture.open(controller));
    }

    /**
     * Lists the chat's member items filtered by user_id and returns the first one's item id; the
     * get(0) throws if the user is not a member.
     */
    private String memberOf(String user) {
        return ApiCalls.send("LIST_ITEMS", chat.getId(), "type", "member", "user_id", user).getDatas()
                .datasWithKey("items").get(0).stringValueWithKey("item_id");
    }

    /** Posts a feed in the chat as its server does. */
    private void post(Object... props) {
        List<Object> data = new ArrayList<>();
        // Every feed gets type feed and the current time; the caller's props follow as alternating
        // keys and values.
        Collections.addAll(data, "type", "feed", "timestamp", System.currentTimeMillis());
        Collections.addAll(data, props);
        ApiCalls.send("CREATE_ITEM", chat.getId(), data.toArray());
    }

    /** The row's view of the given id, in the row drawn anew. */
    private static View part(ChatFragment tab, int row, int id) {
        ListView list = ChatFixture.list(tab);
        // Draws the row anew; findViewById returns null if the row has no view of that id.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    private static Intent started() {
        // Robolectric removes the intent it returns, and returns null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theHostsFilterMakesTheTextThatIsSent() {
        // The filter turns "darn printer" into "d**n printer", so the row is found by "printer",
        // which both forms share.
        controller.setChatMessageTextFilter(text -> text.replace("darn", "d**n"));
        ChatFragment tab = open();
        ((EditText) tab.getView().findViewById(R.id.et_input)).setText("darn printer");
        tab.getView().findViewById(R.id.btn_send).performClick();
        ChatFixture.idle();
        // The adapter's item at that row is a DecoratedFeed whose original feed holds the comment
        // as sent.
        DecoratedFeed sent = (DecoratedFeed) ChatFixture.list(tab).getAdapter().getItem(ChatFixture.find(tab, "printer"));
        assertEquals("d**n printer", sent.getOriginalFeed().getBinderComment().getText());
    }

    @Test
    public void aLongPressOnAnAvatarGivesTheHostItsMember() {
        // Bob writes from his own sign-in, so the row shows his avatar to Ann.
        ChatFixture.say(bob, chat, "Hi Ann");
        Heard<User> heard = new Heard<>();
        controller.setMemberAvatarLongClickedActionListener(heard);
        ChatFragment tab = open();
        part(tab, ChatFixture.find(tab, "Hi Ann"), R.id.avatar).performLongClick();
        assertEquals(1, heard.values.size());
        // ChatFixture signs each user in with the id followed by @example.com as email, so this
        // names Bob.
        assertEquals(bob + "@example.com", heard.values.get(0).getEmail());
    }

    @Test
    public void joinGivesTheHostTheMeetElseJoinsIt() {
        // The meet is started as Bob, and its session id is returned; the meet object's id is then
        // looked up by that session_key.
        String meetId = MeetEngine.peerStartsMeet(SdkFactory.getBinderSdk(), bob, "Standup");
        String meet = ((List<?>) ApiCalls.send("LIST_OBJECTS", null, "type", "binder", "session_key", meetId)
                .getDatas().valueWithKey("object_ids")).get(0).toString();
        // The feed's meet_started_time is copied from the meet's meet_start_time; the other values
        // are used as given.
        post("feed_type", 802, "actor_id", memberOf(bob), "meet_id", meet, "last_meet_status", 20, "meet_started_time",
                ApiCalls.send("READ_ITEM", meet, "item_id", meet).getDatas().longValueWithKey("meet_start_time"));
        Heard<Meet> heard = new Heard<>();
        controller.setJoinMeetActionListener(heard);
        ChatFragment tab = open();
        int row = ChatFixture.find(tab, "calling you to a meeting");

        part(tab, row, R.id.btn_action).performClick();
        ChatFixture.idle();
        assertEquals(1, heard.values.size());
        assertEquals(meetId, heard.values.get(0).getID());
        // With a listener set, the click only hands the host the Meet, whose id is the session id,
        // and joins nothing.
        assertFalse(LiveMeetManager.isMeetInProgress());

        // The listener is cleared on the same open screen, so the next click joins the meet itself
        // while heard stays at one.
        controller.setJoinMeetActionListener(null);
        part(tab, row, R.id.btn_action).performClick();
        ChatFixture.idle();
        assertEquals(1, heard.values.size());
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals("com.belrazo.binder.ui.meet.LiveMeetFragment", started().getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void aMissedCallGivesTheHostTheCallerElseCallsBack() {
        // A binder created with the meet and uc_meet flags stands for the missed call.
        String call = ApiCalls.send("CREATE_BINDER", null, "name", "Call", "meet", true, "uc_meet", true)
                .getDatas().stringValueWithKey("item_id");
        post("feed_type", 803, "actor_id", memberOf(bob), "meet_id", call, "meet_ended_time", System.currentTimeMillis());
        Heard<User> heard = new Heard<>();
        controller.setOnMissedCallClickedActionListener(heard);
        ChatFragment tab = open();
        int row = ChatFixture.find(tab, "Missed call");

        part(tab, row, R.id.layout_missed_call).performClick();
        ChatFixture.idle();
        assertEquals(1, heard.values.size());
        assertEquals(bob + "@example.com", heard.values.get(0).getEmail());
        // With the listener set, no activity is started.
        assertNull(started());

        controller.setOnMissedCallClickedActionListener(null);
        part(tab, row, R.id.layout_missed_call).performClick();
        ChatFixture.idle();
        assertEquals(1, heard.values.size());
        // With the listener cleared, the click calls back by starting the audio call fragment.
        assertEquals("com.belrazo.binder.ui.call.mxaudio.AudioCallFragment",
                started().getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void aTransactionsButtonGoesToTheHostAndIsNotSubmitted() {
        // Ann's member item id is used as the feed's actor and as the step's assignee.
        String me = memberOf(ChatFixture.me);
        String id = ApiCalls.send("CREATE_ITEM", chat.getId(), "type", "transaction", "title", "Budget", "status", 10,
                "step_timeout", 10, "callback_url", "http://127.0.0.1:9/", "updated_time", System.currentTimeMillis())
                .getDatas().stringValueWithKey("item_id");
        // The actions JSON gives one button, id approve, text Approve, payload p1, which the
        // TransactionData must echo.
        ApiCalls.send("CREATE_ITEM", chat.getId(), "type", "step", "transaction_id", id, "order_number", 1,
                "status", 0, "assignee_id", me, "actions", "[{\"id\":\"approve\",\"text\":\"Approve\",\"payload\":\"p1\"}]");
        // The flow points at the transaction through base_object_id, and the feed names both.
        String flow = ApiCalls.send("CREATE_ITEM", chat.getId(), "type", "flow", "base_object_id", id).getDatas()
                .stringValueWithKey("item_id");
        post("feed_type", 1220, "actor_id", me, "transaction_id", id, "flow_id", flow);
        Heard<TransactionData> heard = new Heard<>();
        controller.setOnTransactionButtonClickedActionListener(heard);
        ChatFragment tab = open();

        part(tab, ChatFixture.find(tab, "Budget"), R.id.layout_info_container).performClick();
        // Clicking the card starts an activity, which ChatFixture.next builds from the recorded
        // intent.
        MXStackActivity screen = ChatFixture.next();
        TransactionDetailsFragment details = (TransactionDetailsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        RecyclerView list = details.mRecyclerView;
        // Lays the list out at 1080 x 1920 so a holder exists for position 0.
        ChatFixture.layout(list);
        ViewGroup buttons = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_flow_trans_buttons);
        assertEquals("Approve", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        ChatFixture.idle();

        assertEquals(1, heard.values.size());
        TransactionData data = heard.values.get(0);
        assertEquals(id, data.getTransactionId());
        assertEquals("approve", data.getButtonId());
        assertEquals("p1", data.getPayload());
        BinderTransaction transaction = EntityBase.ref(chat.getId(), id, BinderTransaction.class);
        // No action log on the first step shows the click went only to the host and was not
        // submitted.
        assertTrue(transaction.getSteps().get(0).getActionLogs().isEmpty());
    }

    @Test
    public void theAddMenusMoreEntryGoesToTheHost() {
        Heard<Void> heard = new Heard<>();
        controller.setMoreFilesActionListener(heard);
        ChatFragment tab = open();
        tab.getView().findViewById(R.id.iv_addbutton).performClick();
        ChatFixture.idle();
        FileImportFragment menu = (FileImportFragment) tab.getChildFragmentManager().findFragmentByTag("add_file_menu");
        RecyclerView list = (RecyclerView) menu.getView().findViewById(R.id.add_file_recyclerView);
        // Set only when the menu holds the more entry, so the test fails on a missing entry and
        // not only on the listener count.
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder entry = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(entry, i);
            if (tab.getString(R.string.add_file_more).equals(
                    ((TextView) entry.itemView.findViewById(R.id.item_text)).getText().toString())) {
                shown = true;
                entry.itemView.performClick();
            }
        }
        ChatFixture.idle();
        assertTrue(shown);
        assertEquals(1, heard.values.size());
    }

    /** A push for a chat, as the host receives it. */
    private static Intent push(String chatId) {
        // A push as NotificationHelper checks it: the belrazo flag, the viewer's user id, the
        // chat's id under BINDER_ID and the loc key.
        Intent intent = new Intent();
        intent.putExtra("belrazo", "1");
        intent.putExtra("user_id", ChatFixture.me);
        intent.putExtra(NotificationHelper.BINDER_ID, chatId);
        intent.putExtra(NotificationHelper.ACTION_LOC_KEY, "MAA");
        return intent;
    }

    @Test
    public void theShownChatIsOpenItsPushesSkippedAndFilesHandedInUploaded() throws IOException {
        java.io.File notes = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("minutes");
        }
        // Handed in before the screen opens; opening the chat's screen is what uploads it, as the
        // polling below checks.
        ApplicationDelegate.getInstance().setOpenInUris(Collections.singletonList(Uri.fromFile(notes)));
        Answer<Chat> trip = new Answer<>();
        // A second chat, Trip, whose pushes must stay valid while Plans is shown.
        ChatFixture.sdk().createChatRepo().createGroupChat("Trip", trip);
        // Before the screen opens, a push for the chat counts as valid.
        assertTrue(NotificationHelper.isValidRemoteNotification(push(chat.getId())));

        BinderFragment screen = ChatFixture.open(controller);
        // While the chat is shown, its own pushes are skipped but those of other chats are not.
        assertFalse(NotificationHelper.isValidRemoteNotification(push(chat.getId())));
        assertTrue(NotificationHelper.isValidRemoteNotification(push(trip.get().getId())));
        List<String> names = new ArrayList<>();
        // Idles and refetches up to 100 times until the repo lists a file, then expects exactly
        // notes.txt.
        for (int i = 0; i < 100 && names.isEmpty(); i++) {
            ChatFixture.idle();
            Answer<List<File>> files = new Answer<>();
            ChatFixture.sdk().createFileRepo(chat).fetchFiles(null, files);
            for (File file : files.get()) {
                names.add(file.getName());
            }
        }
        assertEquals(Collections.singletonList("notes.txt"), names);

        // Removing the screen closes the chat, so its pushes are valid again.
        screen.getActivity().getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        assertTrue(NotificationHelper.isValidRemoteNotification(push(chat.getId())));
    }
}
