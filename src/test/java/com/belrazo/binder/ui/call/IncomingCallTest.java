/*
 * Tests the incoming-call screen. Each test signs in Bob and then Ann and has the server log a
 * call from Bob to Ann. ring() builds the IncomingCallActivity the SDK started for that log. The
 * log's call_status is read back after each step: 110 once it rings, 220 after decline and 130
 * after accept. The server sets 200 to cancel. tearDown destroys the ringing screen, then ends
 * calls.
 */
package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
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

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Set by ring(); tearDown calls destroy on it without a null check, so a test that never calls
     * ring() fails there.
     */
    private ActivityController<IncomingCallActivity> ringingScreen;

    /** The device plays the ringtone. */
    @Before
    public void setUp() {
        // Each media source gets a 3000 ms duration and no preparation delay, so the ringtone has
        // media to play.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        ringingScreen.destroy();
        CallsFixture.endCalls();
    }

    /** A call logged for the signed-in user rings on the incoming-call screen. */
    private IncomingCallActivity ring(String logId) {
        // Creating the log has already started the incoming-call screen; its intent is taken from
        // the application's started activities.
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ringing.getComponent().getClassName());
        // By the time the screen is started, the log's status has gone from 100, as it was logged,
        // to 110.
        assertEquals(110, CallsFixture.item(MxBinderSdk.USERS, logId).longValueWithKey("call_status"));
        ringingScreen = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup();
        return ringingScreen.get();
    }

    @Test
    public void anIncomingCallRingsAndItsScreenClosesWhenTheCallerCancels() {
        String bob = CallsFixture.signInNew("Bob");
        String ann = CallsFixture.signInNew("Ann");
        String logId = CallsFixture.serverLogsIncomingCall(ann, bob, null);

        IncomingCallActivity screen = ring(logId);
        // The caller's name is the log's peer first and last names, "Bob" and "Stone", joined by a
        // space.
        assertEquals("Bob Stone", ((TextView) screen.findViewById(R.id.tv_caller_name)).getText().toString());

        // The server's 200 on the log closes the screen with no button pressed.
        CallsFixture.serverSetsCallStatus(logId, 200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineMarksTheCallDeclined() {
        String bob = CallsFixture.signInNew("Bob");
        String ann = CallsFixture.signInNew("Ann");
        String logId = CallsFixture.serverLogsIncomingCall(ann, bob, null);
        IncomingCallActivity screen = ring(logId);

        // The decline button sets the log to 220 and closes the screen.
        screen.findViewById(R.id.dialpad_floating_action_button).performClick();
        assertEquals(220, CallsFixture.item(MxBinderSdk.USERS, logId).longValueWithKey("call_status"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptJoinsTheCallersMeetAndOpensThePhoneCallScreen() {
        String bob = CallsFixture.signInNew("Bob");
        String ann = CallsFixture.signInNew("Ann");
        // Bob's meet id is written into the log, so accepting has a meet to join.
        String meetId = MeetEngine.peerStartsMeet(CallsFixture.core(), bob, "Bob's Call");
        String logId = CallsFixture.serverLogsIncomingCall(ann, bob, meetId);
        IncomingCallActivity screen = ring(logId);

        // Accepting, plus 100 ms of looper time, leaves this device in Bob's meet and the log at
        // 130. PBXCallManager then holds a session, and the next started screen names
        // PBXCallFragment in its primary_fragment_clazz extra.
        screen.findViewById(R.id.dialpad_floating_action_button2).performClick();
        CallsFixture.idle(100);
        assertEquals(meetId, LiveMeetManager.getInst().getMeetId());
        assertEquals(130, CallsFixture.item(MxBinderSdk.USERS, logId).longValueWithKey("call_status"));
        assertNotNull(PBXCallManager.getInstance().getCallSession());
        Intent callScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrazo.binder.ui.call.uc.PBXCallFragment",
                callScreen.getStringExtra("primary_fragment_clazz"));
        assertTrue(screen.isFinishing());
    }
}
