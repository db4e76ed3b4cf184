/*
 * Exercises the flow screen of a file. It covers live activity and text replies with mentions, the
 * time limits on a reply's menu, voice replies held to record and played back, bookmarking,
 * opening the chat through a local broadcast, closing when the flow is deleted, the half-height
 * window, and attachments. Every test signs a user in, seeds a chat and a file, then opens the
 * screen through FlowFixture or Navigator. Row 0 is the base item, and each reply or attachment
 * adds a row after it. Effects are checked on the adapter, on server items read through ApiCalls,
 * or on the activity.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlowDetailsTest {

    /**
     * Reads a view's shown text, and expects a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Shows the file's row, offers chat members for mentions, drops a blank reply and sends a
     * mention reply as a flow reply.
     */
    @Test
    public void theFlowOfAFileShowsItsLiveActivityAndSendsReplies() {
        String bob = FlowFixture.user("Bob");
        // Bob is made first and Ann signs in last, so Ann is the one sending.
        FlowFixture.user("Ann");
        // FlowFixture.chat invites Bob, signs in as him to accept and then signs back in as Ann.
        String chat = FlowFixture.chat("Plans", bob);
        String file = FlowFixture.seed(chat, "file", "name", "plan.pdf");
        BinderFlow flow = FlowFixture.flow(chat, file);
        FileFlowDetailsFragment screen = FlowFixture.open(flow);
        View view = screen.getView();
        FlowFixture.layout(screen.mRecyclerView);
        assertEquals("plan.pdf", text(view.findViewById(R.id.tv_flow_base_name)));
        // Only the file's own row exists before any reply.
        assertEquals(1, screen.mAdapter.getItemCount());

        boolean bobMentionable = false;
        // The mention list must contain Bob's user id among the adapter's original values.
        for (Object person : screen.getMentionedPeopleAdapter().getOriginalValues()) {
            bobMentionable |= bob.equals(((UserObject) person).getUserId());
        }
        assertTrue(bobMentionable);
        EditText input = view.findViewById(R.id.et_input);
        // Whitespace and a newline only: this send must add nothing, as the later count of 2 (file
        // row plus one reply) shows.
        input.setText("  \n ");
        view.findViewById(R.id.btn_send).performClick();
        // A mention is written as "@" followed by the user's id. The server is then expected to
        // record that id under mentioned_user_ids.
        input.setText("@" + bob + " please check");
        view.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, screen.mAdapter.getItemCount());
        BinderFeed reply = screen.mAdapter.getItem(1).getOriginalFeed();
        assertEquals("@" + bob + " please check", BinderFeedUtil.getComment(reply).getText());
        // Reads the comment back from the server by id rather than trusting the adapter.
        assertEquals(Collections.singletonList(bob), ApiCalls.send("READ_ITEM", chat, "item_id",
                BinderFeedUtil.getComment(reply).getId()).getDatas().valueWithKey("mentioned_user_ids"));
        assertTrue(reply.isFlowReply());
    }

    /**
     * A reply's menu offers Edit and Delete only while the reply is recent. An older reply offers
     * Copy alone.
     */
    @Test
    public void repliesAreCopiedEditedAndDeletedOnlyWithinTheirTimeWindows() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        FileFlowDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, FlowFixture.seed(chat, "file", "name", "a.pdf")));
        EditText input = screen.getView().findViewById(R.id.et_input);
        // Two replies give rows 1 ("first") and 2 ("second") after the file row.
        for (String reply : new String[]{"first", "second"}) {
            input.setText(reply);
            screen.getView().findViewById(R.id.btn_send).performClick();
        }
        BinderFeed old = screen.mAdapter.getItem(2).getOriginalFeed();
        // Backdates "second" by 31 × 60 × 1000 = 1,860,000 ms. A just-sent reply is inside the
        // window and this one is outside it.
        ApiCalls.send("UPDATE_ITEM", chat, "item_id", old.getId(), "timestamp", System.currentTimeMillis() - 31 * 60 * 1000);
        assertEquals(Arrays.asList("Copy", "Edit", "Delete"), FlowFixture.menu(FlowFixture.row(screen, 1)));
        assertEquals(Collections.singletonList("Copy"), FlowFixture.menu(FlowFixture.row(screen, 2)));

        FlowFixture.pick(FlowFixture.row(screen, 1), "Copy");
        ClipboardManager clipboard = (ClipboardManager) screen.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        FlowFixture.pick(FlowFixture.row(screen, 1), "Edit");
        EditText editor = screen.getView().findViewById(R.id.et_msg_input);
        assertEquals("first", editor.getText().toString());
        editor.setText("first!");
        screen.getView().findViewById(R.id.tv_save).performClick();
        // Saving the inline editor changes the same comment in place in row 1.
        assertEquals("first!", BinderFeedUtil.getComment(screen.mAdapter.getItem(1).getOriginalFeed()).getText());
        FlowFixture.pick(FlowFixture.row(screen, 1), "Delete");
        FlowFixture.confirm();
        // After deletion the reply stays at position 1, and its comment is marked deleted rather
        // than removed from the list.
        assertTrue(BinderFeedUtil.getComment(screen.mAdapter.getItem(1).getOriginalFeed()).isDeleted());
    }

    /**
     * Sends one touch event at (10, 10). Passing the same downTime for DOWN and UP makes them one
     * gesture.
     */
    private static void touch(View view, int action, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /**
     * Holding the voice button records, releasing it sends a voice reply, and playing that reply
     * runs through PLAYING back to NORMAL.
     */
    @Test
    public void aVoiceReplyIsRecordedWhileHeldSentAndPlayed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The device's media: every recording lasts 1.5 s.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        // Any media read through a file descriptor maps to "recording", whose reported duration is
        // 1500 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        FileFlowDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, FlowFixture.seed(chat, "file", "name", "a.pdf")));
        View voice = screen.getView().findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        touch(voice, MotionEvent.ACTION_DOWN, down);
        // The button is held for two seconds of looper time before it is released.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(voice, MotionEvent.ACTION_UP, down);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(2, screen.mAdapter.getItemCount());
        DecoratedFeed reply = screen.mAdapter.getItem(1);
        BinderComment comment = BinderFeedUtil.getComment(reply.getOriginalFeed());
        // The reply's duration comes from the metadata set above, 1500 ms.
        assertEquals(1500, comment.getMediaDuration());
        // The player is told the recorded file lasts 1500 ms, so playback can end while the looper
        // is idled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioRecorder.getInstance().getRecordAbsPath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        FlowFixture.row(screen, 1).findViewById(R.id.iv_play_btn).performClick();
        // 500 ms into a 1500 ms clip the reply must show PLAYING. After two more seconds, well
        // past the clip's end, it must be back to NORMAL.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(AudioFeedState.PLAYING, screen.mAdapter.getItem(1).getVoiceComment().getAudioState());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AudioFeedState.NORMAL, screen.mAdapter.getItem(1).getVoiceComment().getAudioState());
    }

    /**
     * Opens the flow through Navigator with extra flags, toggles its bookmark, opens its chat and
     * finishes when the server deletes the flow.
     */
    @Test
    public void theFlowIsBookmarkedOpensItsChatAndClosesWhenDeleted() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        BinderFlow flow = FlowFixture.flow(chat, FlowFixture.seed(chat, "file", "name", "a.pdf"));
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), flow, false, true, true);
        MXStackActivity activity = FlowFixture.next();
        FileFlowDetailsFragment screen = (FileFlowDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        screen.getView().findViewById(R.id.iv_flow_book_mark).performClick();
        assertTrue(flow.isBookmarked());

        final List<Intent> heard = new ArrayList<>();
        // The receiver is registered before the tap, so the ACTION_OPEN_CHAT broadcast is caught.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(SdkIntent.ACTION_OPEN_CHAT));
        FlowFixture.row(screen, 0).findViewById(R.id.tv_flow_binder_name).performClick();
        ShadowLooper.idleMainLooper();
        // The chat arrives wrapped with Parceler under "UserBinderVO", and its binder id must be
        // the seeded chat's.
        UserBinderVO opened = Parcels.unwrap(heard.get(0).getParcelableExtra("UserBinderVO"));
        assertEquals(chat, opened.toUserBinder().getBinderId());

        // The delete goes straight to the server layer, and the activity is expected to finish
        // without further idling.
        ApiCalls.send("DELETE_ITEM", chat, "item_id", flow.getId());
        assertTrue(activity.isFinishing());
    }

    /**
     * The half-height activity hosts the same file flow screen, and a tap on its blank space
     * finishes it.
     */
    @Test
    public void theHalfWindowClosesOnATapAboveIt() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        BinderFlow flow = FlowFixture.flow(chat, FlowFixture.seed(chat, "file", "name", "a.pdf"));
        Navigator.navigateToHalfFlow(RuntimeEnvironment.getApplication(), flow, new Bundle());
        HalfFlowDetailActivity half = FlowFixture.next();
        assertTrue(half.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FileFlowDetailsFragment);
        half.findViewById(R.id.blank_space).performClick();
        assertTrue(half.isFinishing());
    }

    /**
     * Adds a picked file and a new whiteboard as attachments, opens the file's attachment in the
     * page viewer and deletes it after confirming.
     */
    @Test
    public void attachmentsAreAddedFromTheSelectorOpenedInThePageViewerAndRemovedAfterConfirming() throws Exception {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        BinderFlow flow = FlowFixture.flow(chat, FlowFixture.seed(chat, "file", "name", "a.pdf"));
        FileFlowDetailsFragment screen = FlowFixture.open(flow);
        // An empty notes.pdf in the temp folder is enough to be attached.
        File notes = new File(ApplicationDelegate.getTempFolder(), "notes.pdf");
        new FileOutputStream(notes).close();
        // A file the picker answers with, then a new whiteboard, which opens in the page viewer.
        screen.getView().findViewById(R.id.iv_addbutton).performClick();
        // Dialog item 2 leads to a picker. Its result is delivered straight to the fragment with
        // request code 11 and the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        screen.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The upload finishes on background work, so the looper is polled until the flow holds one
        // reference.
        FlowFixture.waitUntil(() -> flow.getReferences().size() == 1);
        screen.getView().findViewById(R.id.iv_addbutton).performClick();
        // Dialog item 4 adds a second reference and starts the page viewer, whose fragment class
        // is checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        FlowFixture.waitUntil(() -> flow.getReferences().size() == 2);
        Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrazo.binder.ui.pageview.PagerFragmentImpl", board.getStringExtra("primary_fragment_clazz"));

        // Row 1 is the first attachment added, the picked file, and its activity line names Ann
        // and the file.
        TextView name = FlowFixture.row(screen, 1).findViewById(R.id.tv_attachment_name);
        assertEquals("notes.pdf", name.getText().toString());
        assertEquals("Ann added file notes.pdf", FlowFixture.info(screen, 1));
        name.performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrazo.binder.ui.pageview.PagerFragmentImpl", viewer.getStringExtra("primary_fragment_clazz"));

        FlowFixture.pick(FlowFixture.row(screen, 1), "Delete");
        FlowFixture.confirm();
        assertEquals(1, flow.getReferences().size());
        // After the confirmed delete, one reference remains and row 1's line reports the deletion.
        assertEquals("Ann deleted attachment notes.pdf", FlowFixture.info(screen, 1));
    }
}
