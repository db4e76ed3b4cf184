/*
 * Tests an audio call started from a one-to-one chat, end to end through the call screen. Setup
 * signs in Bob and then Ann and creates their chat. It places the call through LiveMeetManager and
 * gives the resulting session to MXAudioCallManager. It then subscribes this instance to the
 * EventBus and opens AudioCallFragment in the stack activity. Each test plays Bob, and later
 * Carol, through MeetEngine, then checks the status text, the session, the recorded state changes
 * and the fragment's views.
 */
package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MeetEngine;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.sdk.SdkFixture.Answer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.call.session.CallSession;

@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    /**
     * Call states taken from the EventBus in arrival order by onCallSessionEvent; the first test
     * expects exactly CONNECTING, CONNECTED and ENDED.
     */
    private final List<CallState> states = new ArrayList<>();
    private String bob;
    private CallSession session;
    private MXStackActivity screen;

    @Subscribe
    public void onCallSessionEvent(MXAudioCallManager.CallSessionEvent event) {
        // Only CALL_STATE_CHANGED events are recorded, and the cast assumes their data is a
        // CallState.
        if (event.getEventType() == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            states.add((CallState) event.getData());
        }
    }

    /** Ann calls Bob from their chat, as the chat screen does, and sees the call's screen. */
    @Before
    public void annCallsBob() {
        // signInNew returns the id it made, the lowercased name plus "-call" and a count that
        // keeps rising across tests.
        bob = CallsFixture.signInNew("Bob");
        CallsFixture.signInNew("Ann");
        Answer<Chat> chat = new Answer<>();
        // The chat is looked up by Bob's email, which signInNew set to his id plus "@example.com";
        // the chat's id becomes the binder the call config starts from.
        BelrazoSdk.getInstance().createChatRepo().startIndividualChat(bob + "@example.com", null, chat);
        CallModel.CallConfig config = new CallModel.CallConfig();
        config.originalBinder = UserBinder.of(chat.get().getId());
        Answer<CallSession> placed = new Answer<>();
        LiveMeetManager.getInst().startAudioCall(null,
                new UserImpl(EntityBase.ref(MxBinderSdk.USERS, bob, UserObject.class)), config, placed);
        // Runs the main looper for 100 ms so the placed call's callback has completed before
        // placed.get() reads it.
        CallsFixture.idle(100);
        session = placed.get();
        // The manager must hold this session; the first test later expects it cleared to null once
        // the call ends.
        MXAudioCallManager.getInstance().setCallSession(session);
        // Registration comes after the call is placed, so states posted before this point are not
        // recorded; the first recorded one must be CONNECTING.
        EventBus.getDefault().register(this);
        screen = CallsFixture.open(AudioCallFragment.class.getName(), null);
    }

    @After
    public void tearDown() {
        // Unregisters so this test instance receives no more events, then ends any phone-call
        // session and meet the test left.
        EventBus.getDefault().unregister(this);
        CallsFixture.endCalls();
    }

    private String status() {
        // Text of the call screen's tv_call_status view, read fresh on each call.
        return ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString();
    }

    @Test
    public void theCallRingsConnectsWhenBobAnswersAndEndsWhenHeHangsUp() {
        assertEquals("Calling…", status());
        String meetId = LiveMeetManager.getInst().getMeetId();

        // Bob joining the meet, plus 1000 ms of looper time, brings the session to CONNECTED and
        // shows the duration view.
        MeetEngine.peerJoins(CallsFixture.core(), meetId, bob);
        CallsFixture.idle(1000);
        assertEquals(CallState.CONNECTED, session.getCallState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_call_duration).getVisibility());

        // The checks after Bob leaves run with no idling: the meet, session, status text and the
        // three recorded states must already be final, while the screen only finishes after 2000
        // more ms.
        MeetEngine.peerLeaves(CallsFixture.core(), meetId, bob);
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertNull(MXAudioCallManager.getInstance().getCallSession());
        assertEquals("Call ended", status());
        assertEquals(3, states.size());
        assertEquals(CallState.CONNECTING, states.get(0));
        assertEquals(CallState.CONNECTED, states.get(1));
        assertEquals(CallState.ENDED, states.get(2));
        CallsFixture.idle(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aThirdPersonJoiningTurnsTheCallIntoAMeet() {
        // Carol is known to the server but is not signed in on this device.
        String carol = CallsFixture.serverAddsUser("Carol");
        String meetId = LiveMeetManager.getInst().getMeetId();
        MeetEngine.peerJoins(CallsFixture.core(), meetId, bob);

        // A third participant takes the session out of the call and sets the meet binder's first
        // tag, API_MXCallFlag, to "false". The fragment then hosts a LiveMeetFragment in
        // meet_control_container and reports isCallUi false.
        MeetEngine.peerJoins(CallsFixture.core(), meetId, carol);
        assertFalse(session.isInCall());
        List<BinderTag> tags = UserBinder.of(LiveMeetManager.getInst().getMeetBinderId()).getTags();
        assertEquals("API_MXCallFlag", tags.get(0).getName());
        assertEquals("false", tags.get(0).getValue());
        AudioCallFragment call = (AudioCallFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(call.getChildFragmentManager().findFragmentById(R.id.meet_control_container) instanceof LiveMeetFragment);
        assertFalse(call.isCallUi());
    }
}
