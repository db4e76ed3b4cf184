/*
 * Tests three cases on the incoming-call path with Bob and Ann signed in, and with the server
 * played by CallsFixture requests that create and update call_log items. opened() checks which
 * activity the SDK started last and builds it with Robolectric. It keeps the controller in screens
 * so tearDown can destroy every screen before ending the calls. Status values on the logs drive
 * the screens: setting 200 on a log cancels its call. Clicking dialpad_floating_action_button2
 * accepts a call.
 */
package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MeetEngine;
import com.belrazo.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Calls beside the ringing one, a phone call turned meet, and a call answered with no meet. */
@RunWith(RobolectricTestRunner.class)
public class CallTurnsTest {
    /**
     * Controllers built by opened(), kept so tearDown destroys each screen a test opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The device plays the ringtone. */
    @Before
    public void setUp() {
        // Every media source gets a 3000 ms duration and no preparation delay, for any data source
        // the ringtone uses.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        CallsFixture.endCalls();
    }

    /** The server logs a call of its own (callId) from peerUserId to userId; the log's id. */
    private static String serverLogsCall(String userId, String peerUserId, String callId, String meetId) {
        // The same fields as CallsFixture.serverLogsIncomingCall, but with a call_id the caller
        // picks, the peer named Carl Reed and sequence 2, so it can stand beside a first log for
        // the same user.
        return CallsFixture.request("CREATE_ITEM", MxBinderSdk.USERS, "type", "call_log", "user_id", userId,
                "call_id", callId, "call_type", 20, "call_status", 100, "peer_user_id", peerUserId,
                "peer_first_name", "Carl", "peer_last_name", "Reed", "peer_client_type", 10, "meet_id", meetId,
                "sequence", 2).stringValueWithKey("item_id");
    }

    /** The screen that the SDK started last. */
    private <T extends android.app.Activity> T opened(Class<T> type) {
        // If no activity was started, started is null and the next line throws; otherwise the
        // intent must name the expected class.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() takes the activity through creation to a resumed, visible state before the test
        // reads its views.
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void anotherCallsCancelLeavesTheRingingScreenUp() {
        String bob = CallsFixture.signInNew("Bob");
        String carl = CallsFixture.serverAddsUser("Carl");
        String ann = CallsFixture.signInNew("Ann");
        // Bob's log has no meet id; creating it starts the IncomingCallActivity that opened()
        // reads next.
        String bobsLog = CallsFixture.serverLogsIncomingCall(ann, bob, null);
        IncomingCallActivity ringing = opened(IncomingCallActivity.class);

        String carlsLog = serverLogsCall(ann, carl, "call-carl", null);
        // Carl's call is not rung: its log still reads 100, while a rung log is raised to 110 as
        // IncomingCallTest shows.
        assertEquals(100, CallsFixture.item(MxBinderSdk.USERS, carlsLog).longValueWithKey("call_status"));
        // Cancelling Carl's call with 200 must leave the screen ringing for Bob; only the same
        // status on Bob's log closes it.
        CallsFixture.serverSetsCallStatus(carlsLog, 200);
        assertFalse(ringing.isFinishing());

        CallsFixture.serverSetsCallStatus(bobsLog, 200);
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void aPhoneCallThatAThirdPersonJoinsShowsTheMeetWithTheThree() {
        String bob = CallsFixture.signInNew("Bob");
        String carol = CallsFixture.serverAddsUser("Carol");
        String ann = CallsFixture.signInNew("Ann");
        // Bob starts a meet, and its id goes into the log so that accepting joins that meet.
        String meetId = MeetEngine.peerStartsMeet(CallsFixture.core(), bob, "Bob's Call");
        CallsFixture.serverLogsIncomingCall(ann, bob, meetId);
        opened(IncomingCallActivity.class).findViewById(R.id.dialpad_floating_action_button2).performClick();
        // 100 ms of looper time lets the join finish and the phone-call screen start before
        // opened() reads it.
        CallsFixture.idle(100);
        MXStackActivity screen = opened(MXStackActivity.class);
        PBXCallFragment call = (PBXCallFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(call.isCallUi());

        // Carol joining switches PBXCallFragment out of its call UI, and LiveMeetManager no longer
        // reports a call.
        MeetEngine.peerJoins(CallsFixture.core(), meetId, carol);
        assertFalse(call.isCallUi());
        assertFalse(LiveMeetManager.getInst().isInCall());
        LiveMeetFragment meet = (LiveMeetFragment) call.getChildFragmentManager().findFragmentById(R.id.meet_control_container);
        assertNotNull(meet);
        RecyclerView list = (RecyclerView) meet.getView().findViewById(R.id.meet_participants);
        // The list is measured and laid out at 1080 by 1920 so the RecyclerView creates its rows;
        // before layout it has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.meet_participant_name);
            // Rows without a meet_participant_name view are skipped, so only named participants
            // are counted.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // One named row for each of Ann, Bob and Carol.
        assertEquals(3, names.size());
        assertTrue(names.contains("Carol"));
    }

    @Test
    public void answeringACallWithNoMeetTellsTheCallerWhereTheNewMeetIs() {
        String bob = CallsFixture.signInNew("Bob");
        String ann = CallsFixture.signInNew("Ann");
        // The log has no meet id, so accepting must start a new meet.
        String logId = CallsFixture.serverLogsIncomingCall(ann, bob, null);
        opened(IncomingCallActivity.class).findViewById(R.id.dialpad_floating_action_button2).performClick();
        CallsFixture.idle(100);
        assertTrue(LiveMeetManager.isMeetInProgress());

        // Bob's side reads the meet from the call's log and joins it.
        UserCallLog log = EntityBase.ref(MxBinderSdk.USERS, logId, UserCallLog.class);
        // The log, read as an entity, carries the new meet's id, and the raw item carries its
        // meet_binder_id; these are what the caller needs to find the meet.
        assertEquals(LiveMeetManager.getInst().getMeetId(), log.getMeetId());
        assertEquals(LiveMeetManager.getInst().getMeetBinderId(),
                CallsFixture.item(MxBinderSdk.USERS, logId).stringValueWithKey("meet_binder_id"));
        // Bob joins with the id taken from the log, which makes two participants.
        MeetEngine.peerJoins(CallsFixture.core(), log.getMeetId(), bob);
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());
    }
}
