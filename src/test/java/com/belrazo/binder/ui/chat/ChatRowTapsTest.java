/*
 * Tests of taps on chat rows, typing, voice playback and message flows, run against the SDK from
 * the start. Small helpers do the repeated steps: they open a chat's tab, send text through the
 * input, rebuild a row, and take the next started activity. One helper counts items through a raw
 * request, and another adds a file the way the add-file menu does. started() consumes each intent
 * it returns, so tests must take intents in the order they were started. fileInViewer() checks and
 * unwraps the page-viewer intent for the file it was asked to open.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.Answer;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.parceler.Parcels;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Taps on the chat's rows, typing, and a message's flow, from the SDK's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowTapsTest {

    private static ChatFragment open(Chat chat) {
        return ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
    }

    private static void send(ChatFragment tab, String text) {
        ((EditText) tab.getView().findViewById(R.id.et_input)).setText(text);
        tab.getView().findViewById(R.id.btn_send).performClick();
        ChatFixture.idle();
    }

    /** The row that shows the text, drawn anew. */
    private static View row(ChatFragment tab, String text) {
        ListView list = ChatFixture.list(tab);
        return list.getAdapter().getView(ChatFixture.find(tab, text), null, list);
    }

    private static Intent started() {
        // Each call takes the next started intent from Robolectric's application record, so an
        // intent that is not needed must still be taken to reach the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int count(Chat chat, String type) {
        // Sends a LIST_ITEMS request for the chat's id, filtered by type, and counts the entries
        // under "items"; the flow test uses it to see how many flows exist.
        JsonRequest request = new JsonRequest("LIST_ITEMS");
        request.setObjectId(chat.getId());
        request.addDataItem("type", type);
        return SdkFactory.getBinderSdk().sendRequest(request).getDatas().datasWithKey("items").size();
    }

    @Test
    public void aTodoRowOpensTheTodosDetail() {
        ChatFixture.user("Ann");
        ChatFragment tab = open(ChatFixture.chat("Plans"));
        send(tab, "Buy milk");
        ChatFixture.choose(ChatFixture.popup(tab, ChatFixture.find(tab, "Buy milk")), ChatPopupMenu.BTN_TODO);
        int rows = ChatFixture.list(tab).getAdapter().getCount();
        ListView list = ChatFixture.list(tab);
        list.getAdapter().getView(rows - 1, null, list).findViewById(R.id.layout_info_container).performClick();
        assertEquals(TodoDetailActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aContactCardShowsItsDetailsAndIsSaved() throws Exception {
        ChatFixture.user("Ann");
        ChatFragment tab = open(ChatFixture.chat("Plans"));
        upload("bob.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Stone\r\nN:Stone;Bob;;;\r\nORG:Acme\r\n"
                + "TEL;TYPE=CELL:+1 555 0100\r\nEMAIL:bob@example.com\r\nEND:VCARD\r\n");
        // Polls up to 500 times, sleeping 10 ms and idling each time, so it waits about 5 seconds
        // at most for a row to show the card's name.
        for (int i = 0; i < 500 && !ChatFixture.rows(tab).toString().contains("Bob Stone"); i++) {
            Thread.sleep(10);
            ChatFixture.idle();
        }
        View row = row(tab, "Bob Stone");

        row.findViewById(R.id.layout_info_container).performClick();
        ChatFixture.idle();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob Stone", shadowOf(details).getTitle().toString());
        // The details message lists the organisation, the phone and the address on separate lines,
        // in that order.
        assertEquals("Acme\n+1 555 0100\nbob@example.com", shadowOf(details).getMessage().toString());

        // Save starts the contacts insert action, with the card's name, phone, address and
        // organisation as extras.
        row.findViewById(R.id.tv_save).performClick();
        Intent insert = started();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Bob Stone", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("bob@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Acme", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void aVoiceMessagePlaysToItsEnd() {
        ChatFixture.user("Ann");
        ChatFragment tab = open(ChatFixture.chat("Plans"));
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.createFilePath();
        String path = recorder.getRecordAbsPath();
        // The audio feed is created for the path before recording starts, and start must report
        // success.
        tab.onCreateAudioFeed(path);
        assertTrue(recorder.start());
        recorder.stop(false);
        // The voice message is sent with a length of 1500 ms.
        tab.onSendVoice(path, 1500);
        ChatFixture.idle();
        // Registers 1500 ms of media for the path so that Robolectric's media player can prepare
        // and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));

        ListView list = ChatFixture.list(tab);
        int last = list.getAdapter().getCount() - 1;
        list.getAdapter().getView(last, null, list).findViewById(R.id.iv_play_btn).performClick();
        // 500 ms in, the clip of 1500 ms is still playing; after 2 more seconds, 2.5 s in total,
        // it must have ended and returned to NORMAL.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DecoratedFeed voice = (DecoratedFeed) list.getAdapter().getItem(last);
        assertEquals(AudioFeedState.PLAYING, voice.getVoiceComment().getAudioState());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AudioFeedState.NORMAL, voice.getVoiceComment().getAudioState());
    }

    @Test
    public void aBotsWebAppButtonOpensItsLinkWithAToken() {
        String bot = ChatFixture.user("Bot");
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Orders", bot);
        // Seeds a view token for the chat, which the button's link is expected to carry.
        ChatFixture.seed(chat, "board_view_tokens", "view-token");
        ChatFixture.say(bot, chat, "Your form: [button=https://app.example/form]Open[/button]");
        ChatFragment tab = open(chat);
        ViewGroup message = (ViewGroup) row(tab, "Your form").findViewById(R.id.tv_talk_content_flex);
        Button button = null;
        // The button is the last Button among the message view's direct children; the test expects
        // at least one to be there.
        for (int i = 0; i < message.getChildCount(); i++) {
            if (message.getChildAt(i) instanceof Button) {
                button = (Button) message.getChildAt(i);
            }
        }
        button.performClick();
        ChatFixture.idle();
        Intent opened = started();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link opens with a token query parameter made of word characters appended.
        assertTrue(opened.getDataString(), opened.getDataString().matches("https://app\\.example/form\\?token=\\w+"));
    }

    @Test
    public void typingReachesTheOtherMemberWhoseTypingLineGoesAfterItsTime() {
        String bob = ChatFixture.user("Bob");
        String ann = ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans", bob);
        ChatFixture.signIn(bob);
        // bob opens the chat first and his typing line is kept, so ann's typing can be watched
        // from his side.
        View bobsLine = open(chat).getView().findViewById(R.id.tv_typing);
        ChatFixture.signIn(ann);
        ChatFragment annsTab = open(chat);

        ((EditText) annsTab.getView().findViewById(R.id.et_input)).setText("On my w");
        // Typing in ann's input shows the line on bob's screen, but her own typing line stays
        // GONE.
        assertEquals(View.VISIBLE, bobsLine.getVisibility());
        assertEquals(annsTab.getString(R.string.chat_typing, ann), ((android.widget.TextView) bobsLine).getText().toString());
        assertEquals(View.GONE, annsTab.getView().findViewById(R.id.tv_typing).getVisibility());
        // The line is still showing after 1 s but hidden after 6 s in total, so it hides at some
        // point in that window.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bobsLine.getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, bobsLine.getVisibility());
    }

    @Test
    public void aMessageOpensItsFlowMadeTheFirstTimeWhichForwardsItToTheChatPicked() {
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans");
        Chat other = ChatFixture.chat("Trip");
        ChatFragment tab = open(chat);
        send(tab, "See you at 6");
        // Baseline number of flows before the message is tapped for the first time.
        int flows = count(chat, "flow");
        row(tab, "See you at 6").findViewById(R.id.tv_talk_content_flex).performClick();
        ChatFixture.idle();
        // Discards the activity started by the first tap, so the next() below gets the second one.
        started();
        row(tab, "See you at 6").findViewById(R.id.tv_talk_content_flex).performClick();
        ChatFixture.idle();
        // Two taps add exactly one flow, so the second tap reuses the flow made by the first.
        assertEquals(flows + 1, count(chat, "flow"));
        TextMessageFlowDetailsFragment flow = (TextMessageFlowDetailsFragment) ChatFixture.<MXStackActivity>next()
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // the message's menu: Forward, then the chat picked in the chooser
        ChatFixture.layout(flow.mRecyclerView);
        flow.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ChatFixture.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if ("Forward".equals(((android.view.MenuItem) menu.getListView().getItemAtPosition(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ChatFixture.idle();
        MXStackActivity chooser = ChatFixture.next();
        ListView chats = ((ListFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        for (int i = 0; i < chats.getCount(); i++) {
            // Picks the chooser row whose binder id is the other chat's, so the message is
            // forwarded there.
            if (((UserBinder) chats.getItemAtPosition(i)).getBinderId().equals(other.getId())) {
                chats.performItemClick(null, i, i);
            }
        }
        ChatFixture.idle();
        // The forwarded text must show up among the other chat's rows.
        ChatFixture.find(open(other), "See you at 6");
    }

    /** The file the page viewer was last asked to open. */
    private static String fileInViewer() {
        Intent viewer = started();
        // The intent must name the page viewer fragment; its args carry the parcelled file, and
        // that file's item id is returned.
        assertEquals("com.belrazo.binder.ui.pageview.PagerFragmentImpl", viewer.getStringExtra("primary_fragment_clazz"));
        BinderFileVO file = Parcels.unwrap(viewer.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        return file.getItemId();
    }

    @Test
    public void aFlowsReplyOpensItsFileAndItsOrAToDosAttachmentOpensTheAttachedFile() throws IOException {
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans");
        ChatFragment tab = open(chat);
        upload("plan.txt", "plan");
        upload("notes.txt", "notes");
        ListView list = ChatFixture.list(tab);
        // Each upload adds a row whose feed carries the file, found here by the file name the row
        // shows.
        BinderFile plan = ((DecoratedFeed) list.getItemAtPosition(ChatFixture.find(tab, "plan.txt"))).getOriginalFeed().getFile();
        BinderFile notes = ((DecoratedFeed) list.getItemAtPosition(ChatFixture.find(tab, "notes.txt"))).getOriginalFeed().getFile();
        Answer<BinderFlow> flow = new Answer<>();
        new BinderInteractorImpl().fetchOrCreateFlow(plan, flow);
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(UserBinder.of(chat.getId()).getInnerBinder(), null);
        // Sends a reply with plan as its base object; the reply's picture is the view tapped
        // below.
        feeds.sendTextMessage("Looks good", null, null, plan, null, new Answer<Void>());
        BinderFlowInteractorImpl flows = new BinderFlowInteractorImpl();
        flows.init(flow.get(), null, null, null, null);
        // Referencing notes from plan's flow adds the last row, which holds the attachment to tap.
        flows.createReferences(Collections.singletonList(notes), null, new Answer<Void>());
        ChatFixture.idle();

        row(tab, "Looks good").findViewById(R.id.iv_reply_base_object_pic_src).performClick();
        assertEquals(plan.getId(), fileInViewer());
        // The adapter's last row is rebuilt after the reference was added, so it shows the flow
        // attachment.
        View attachment = ChatFixture.list(tab).getAdapter().getView(ChatFixture.list(tab).getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.layout_flow_attachment);
        attachment.performClick();
        assertEquals(notes.getId(), fileInViewer());

        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(UserBinder.of(chat.getId()).getInnerBinder(), null);
        Answer<BinderTodo> todo = new Answer<>();
        todos.createTodo("Read plan", null, null, todo);
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo.get(), null);
        profile.createReferences(Collections.singletonList(plan), new Answer<Void>());
        ChatFixture.idle();
        ChatFixture.list(tab).getAdapter().getView(ChatFixture.list(tab).getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.layout_flow_attachment).performClick();
        assertEquals(plan.getId(), fileInViewer());
    }

    /** A file of the content added as the chat's add-file menu adds one (event 123). */
    private static void upload(String name, String content) throws IOException {
        // Writes the content to a file in the app's cache directory, named as given.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        // The event asks for the add to come from the chat and carries a one-item list holding the
        // file's path; it is posted and then idled so the upload can start.
        ActionEvent event = new ActionEvent(null, 123);
        Bundle args = new Bundle();
        args.putString("REQUEST_FROM", "CHAT");
        event.setArguments(args);
        event.setTag(new ArrayList<>(Collections.singletonList(file.getAbsolutePath())));
        BusProvider.getInstance().post(event);
        ChatFixture.idle();
    }
}
