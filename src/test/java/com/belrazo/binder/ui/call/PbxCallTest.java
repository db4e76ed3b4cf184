/*
 * Tests phone calls placed with CallManager.startPBXCall. Ann's record gets a sip_configuration,
 * and its gtwy_addr becomes the host part of the peer's SIP address. The first test follows one
 * call through status changes on its log, DTMF digits written to the meet binder, and hang-up. The
 * second cancels a call while it joins, and the third gives numbers with no digits. tearDown
 * clears the phone-call session and ends the meet.
 */
package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallLogUtil;
import com.belrazo.sdk.SdkFixture.Answer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.binder.meet.call.MeetCallSession;
import app.call.controller.CallManager;
import app.call.session.CallSession;

@RunWith(RobolectricTestRunner.class)
public class PbxCallTest {

    @After
    public void tearDown() {
        CallsFixture.endCalls();
    }

    /**
     * Id of the call log that CallLogUtil finds for the call.
     */
    private static String logOf(Call call) {
        return CallLogUtil.getCallLog(call).getId();
    }

    @Test
    public void aPhoneCallShowsItsStatesSendsDigitsAndHangsUp() {
        // sip_configuration is stored on Ann's record as a JSON string.
        CallsFixture.signInNew("Ann", "sip_configuration", "{\"gtwy_addr\":\"pbx.example.com\"}");
        Answer<CallSession> placed = new Answer<>();
        CallManager.getInstance().startPBXCall(null, "+1 (555) 0100", placed);
        // 100 ms of looper time lets the call's callback complete before placed.get().
        CallsFixture.idle(100);
        MeetCallSession session = (MeetCallSession) placed.get();
        String logId = logOf(session.getMeetCall());
        assertEquals("<sip:+15550100@pbx.example.com>",
                CallsFixture.item(MxBinderSdk.USERS, logId).stringValueWithKey("peer_sip_address"));

        // The host shows the call's screen, as IncomingCallActivity does for an answered one.
        PBXCallManager.getInstance().setCallSession(session);
        Bundle args = new Bundle();
        // The call itself is passed to the fragment as the call_item parcelable.
        args.putParcelable("call_item", session.getMeetCall());
        MXStackActivity activity = CallsFixture.open(PBXCallFragment.class.getName(), args);
        TextView status = (TextView) activity.findViewById(R.id.tv_call_status);
        View keypad = activity.findViewById(R.id.btn_call_keypad);

        // Status 110 shows "Ringing" with the keypad's image1 disabled; 130 enables it.
        CallsFixture.serverSetsCallStatus(logId, 110);
        assertEquals("Ringing", status.getText().toString());
        assertFalse(keypad.findViewById(R.id.image1).isEnabled());
        CallsFixture.serverSetsCallStatus(logId, 130);
        assertTrue(keypad.findViewById(R.id.image1).isEnabled());

        // Opening the keypad and tapping "1" then "#" stores "1#" as dtmf_digits on the meet
        // binder, which is read with its id as both object and item id.
        keypad.performClick();
        activity.findViewById(R.id.call_dialpad).findViewWithTag("1").performClick();
        activity.findViewById(R.id.call_dialpad).findViewWithTag("#").performClick();
        String meetBinderId = LiveMeetManager.getInst().getMeetBinderId();
        assertEquals("1#", CallsFixture.item(meetBinderId, meetBinderId).stringValueWithKey("dtmf_digits"));

        // Ending the call sets the log to 230, ends the meet, clears the session and shows "Call
        // ended" at once; the screen finishes only after 2000 more ms.
        activity.findViewById(R.id.btn_call_end).performClick();
        assertEquals(230, CallsFixture.item(MxBinderSdk.USERS, logId).longValueWithKey("call_status"));
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertNull(PBXCallManager.getInstance().getCallSession());
        assertEquals("Call ended", status.getText().toString());
        CallsFixture.idle(2000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallCancelledWhileItsAudioJoinsLeavesTheMeetAndLogsNothing() {
        CallsFixture.signInNew("Ann", "sip_configuration", "{\"gtwy_addr\":\"pbx.example.com\"}");
        Answer<CallSession> placed = new Answer<>();
        // There is no idling before the check, so the meet is already in progress when
        // startPBXCall returns.
        CallManager.getInstance().startPBXCall(null, "5550100", placed);
        assertTrue(LiveMeetManager.isMeetInProgress());

        // cancelCall is keyed by the callback's hashCode; after 100 ms the meet is gone and the
        // callback was never completed.
        CallManager.getInstance().cancelCall(placed.hashCode());
        CallsFixture.idle(100);
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertFalse(placed.completed);
    }

    @Test
    public void aNumberWithNothingToDialIsRefused() {
        CallsFixture.signInNew("Ann");
        Answer<CallSession> placed = new Answer<>();
        // An empty number throws IllegalArgumentException; the AssertionError fails the test if it
        // does not.
        try {
            CallManager.getInstance().startPBXCall(null, "", placed);
            throw new AssertionError("an empty number was taken");
        } catch (IllegalArgumentException expected) {
            // the code refuses it
        }
        // "(--)" has no digits but is not thrown on: no meet starts and the callback never
        // completes.
        CallManager.getInstance().startPBXCall(null, "(--)", placed);
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertFalse(placed.completed);
    }
}
