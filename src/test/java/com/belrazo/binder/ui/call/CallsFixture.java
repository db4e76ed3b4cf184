package com.belrazo.binder.ui.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.SdkFixture.Answer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Plays the host and the servers for the call tests: starts the SDK, signs users in, and does what
 * the server does to a user's call logs; cleans up the calls of a test.
 */
final class CallsFixture {
    private static int users;

    private CallsFixture() {
    }

    static MxBinderSdk core() {
        return SdkFactory.getBinderSdk();
    }

    /** Signs in a new user named name, with more values of the user's record; its id. */
    static String signInNew(String name, Object... props) {
        String userId = name.toLowerCase() + "-call" + (++users);
        Answer<Void> signedIn = new Answer<>();
        // Each test runs in an application of its own; the SDK's screens start from its context.
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        BelrazoSdk.start(RuntimeEnvironment.getApplication()).signIn(userId, name, userId + "@example.com", signedIn);
        signedIn.get();
        if (props.length > 0) {
            Object[] data = new Object[props.length + 2];
            data[0] = "item_id";
            data[1] = userId;
            System.arraycopy(props, 0, data, 2, props.length);
            request("UPDATE_ITEM", MxBinderSdk.USERS, data);
        }
        return userId;
    }

    /** A user the server knows, who is not signed in here; its id. */
    static String serverAddsUser(String name) {
        String userId = name.toLowerCase() + "-call" + (++users);
        request("CREATE_ITEM", MxBinderSdk.USERS, "item_id", userId, "type", "user", "name", name,
                "email", userId + "@example.com");
        return userId;
    }

    static JsonResponseData request(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return core().sendRequest(request).getDatas();
    }

    /** The server logs a call from peerUserId to userId (into the meet meetId, or none); the log's id. */
    static String serverLogsIncomingCall(String userId, String peerUserId, String meetId) {
        return request("CREATE_ITEM", MxBinderSdk.USERS, "type", "call_log", "user_id", userId,
                "call_id", "call-" + userId, "call_type", 20, "call_status", 100, "peer_user_id", peerUserId,
                "peer_first_name", "Bob", "peer_last_name", "Stone", "peer_client_type", 10, "meet_id", meetId,
                "sequence", 1).stringValueWithKey("item_id");
    }

    /** The server (its phone gateway, the peer's device) sets the call log to status. */
    static void serverSetsCallStatus(String logId, int status) {
        request("UPDATE_ITEM", MxBinderSdk.USERS, "item_id", logId, "call_status", status);
    }

    static JsonResponseData item(String objectId, String itemId) {
        return request("READ_ITEM", objectId, "item_id", itemId);
    }

    /** Lets the main looper run what is due in the next millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the fragment in the container activity as the SDK's screens do. */
    static MXStackActivity open(String fragmentName, Bundle args) {
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8), fragmentName, args);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
    }

    /** Ends what a test left: the phone call's session and this device's meet. */
    static void endCalls() {
        PBXCallManager.getInstance().setCallSession(null);
        LiveMeetManager.getInst().endMeet(null);
    }
}
