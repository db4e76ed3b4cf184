package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.os.PowerManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MeetEngine;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.call.controller.CallManager;
import app.call.session.CallSession;

/**
 * The meet of this device, one at a time: starts, joins, leaves and ends it through the meeting
 * engine, joins its audio when the audio flag is on, and posts what the engine reports on
 * {@link MxMeetBusProvider}. A meet is a binder on the server (its "meet binder") whose session key
 * is the meet id and whose roster items are its participants. A meet started or joined as a call
 * (a UC call, or a Belrazo audio call) counts as a call until it is switched to a meet.
 */
public class LiveMeetManager implements MeetEngine.Listener {
    private static final String TAG = "LiveMeetManager";

    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String message);
    }

    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errorCode, String message);

        void onPersonalRoomJoined(RoomStatus status);
    }

    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError error);
    }

    /** The state of a personal meeting room that was joined (this SDK's meets have none). */
    public static final class RoomStatus {
        private RoomStatus() {
        }
    }

    private static LiveMeetManager sInst;

    private MeetEngine engine;
    private MxBinderSdk engineCore;
    private final AudioCallModel audioCallModel = new AudioCallModel();
    private String meetId;
    private String meetBinderId;
    private boolean host;
    private boolean inCall;
    private boolean audioOn = true;
    private long meetStartedTimestamp;
    private PowerManager.WakeLock screenOffLock;

    public static synchronized LiveMeetManager getInst() {
        if (sInst == null) {
            sInst = new LiveMeetManager();
        }
        return sInst;
    }

    /** Whether this device is in a meet. */
    public static boolean isMeetInProgress() {
        return sInst != null && sInst.meetId != null;
    }

    /** The engine over the SDK's core (a new one when the SDK was set up with another core). */
    private MeetEngine engine() {
        if (engine == null || engineCore != SdkFactory.getBinderSdk()) {
            engineCore = SdkFactory.getBinderSdk();
            engine = new MeetEngine(engineCore, this);
        }
        return engine;
    }

    /**
     * @param context the screen that asks (these checks need none)
     * @return why a meet cannot start or be joined now, or null when it can
     */
    public String checkMeetPreconditions(Context context) {
        return isMeetInProgress() ? ApplicationDelegate.getString(R.string.A_meet_is_already_in_progress) : null;
    }

    /** Sets whether the next meets join with audio on (this SDK's meets carry no video). */
    public void setMeetFlags(boolean audio, boolean video) {
        audioOn = audio;
    }

    /** Starts a meet with this topic, the invitees (or null) asked in. */
    public void startMeet(String topic, InviteesVO invitees, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        startMeet(config, invitees, false, callback, null);
    }

    /**
     * Starts a meet hosted by this user, asks the invitees (or null) in, then joins its audio.
     *
     * @param mxCall a Belrazo audio call between users (config.isUCCall marks a UC call)
     */
    public void startMeet(MxSessionProvider.MxSessionConfig config, final InviteesVO invitees, boolean mxCall,
                          final OnMeetStartCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        final boolean call = mxCall || config.isUCCall || config.isAudioCall;
        engine().startSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String id) {
                began(id, call);
                if (invitees != null) {
                    invite(invitees, null, null);
                }
                if (callback != null) {
                    callback.onMeetStarted(id);
                }
                joinAudio(audioCallback);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /** Starts the meet of a scheduled meet binder, hosted by this user, then joins its audio. */
    public void startScheduledMeet(final UserBinder meetBinder, MxSessionProvider.MxSessionConfig config,
                                   final OnMeetStartCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        final boolean call = config != null && (config.isUCCall || config.isAudioCall);
        engine().startScheduledSession(meetBinder.getBinderId(), config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String id) {
                began(id, call);
                if (callback != null) {
                    callback.onMeetStarted(id);
                }
                joinAudio(audioCallback);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    public void joinMeet(String meetId, OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioCallback) {
        joinMeet(meetId, false, callback, audioCallback);
    }

    /**
     * Joins the running meet meetId, then its audio.
     *
     * @param mxCall a Belrazo audio call between users (a UC call is known from its meet binder)
     */
    public void joinMeet(String meetId, final boolean mxCall, final OnMeetJoinCallback callback,
                         final OnAudioAutoJoinCallback audioCallback) {
        engine().joinSession(meetId, new ApiCallback<String>() {
            @Override
            public void onCompleted(String id) {
                began(id, mxCall || UserBinder.of(engine.getMeetBinderId()).isUCMeet());
                if (callback != null) {
                    callback.onMeetJoined(id);
                }
                joinAudio(audioCallback);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /** Answers a phone (PBX) call: see CallManager.joinCall. */
    public void joinPBXCall(Call call, com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        CallManager.getInstance().joinCall(call, callback);
    }

    /** Calls the peer with audio: see AudioCallModel.startCall. */
    public void startAudioCall(String subject, User peer, CallModel.CallConfig config,
                               com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        audioCallModel.startCall(null, peer, subject, config, callback);
    }

    private void began(String id, boolean call) {
        meetId = id;
        meetBinderId = engine.getMeetBinderId();
        host = engine.isHost();
        inCall = call;
        meetStartedTimestamp = System.currentTimeMillis();
        Log.i(TAG, "began: meetId={}, host={}, call={}", meetId, host, inCall);
    }

    private void joinAudio(final OnAudioAutoJoinCallback audioCallback) {
        if (!audioOn) {
            return;
        }
        engine.joinAudio(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (audioCallback != null) {
                    audioCallback.onAudioAutoJoined();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (audioCallback != null) {
                    audioCallback.onAudioAutoJoinFailed(error);
                }
            }
        });
    }

    public void invite(InviteesVO invitees, String message, ApiCallback<Void> callback) {
        invite(invitees.getEmails(), invitees.getUserIds(), null, invitees.getOrgIds(), message, null, callback);
    }

    /** Asks users into the meet; see MeetEngine.invite. */
    public void invite(List<String> emails, List<String> userIds, List<String> teamIds,
                       Map<String, List<String>> orgUniqueIds, String message, String subject,
                       ApiCallback<Void> callback) {
        engine().invite(emails, userIds, teamIds, orgUniqueIds, message, subject, callback);
    }

    /** Ends the meet when this user hosts it, else leaves it; the callback gets the meet id. */
    public void leaveOrEndMeet(com.belrazo.sdk.common.ApiCallback<String> callback) {
        if (host) {
            endMeet(callback);
        } else {
            quit(false, callback);
        }
    }

    /** Ends the meet for everyone; the callback gets the meet id. */
    public void endMeet(com.belrazo.sdk.common.ApiCallback<String> callback) {
        quit(true, callback);
    }

    private void quit(boolean end, final com.belrazo.sdk.common.ApiCallback<String> callback) {
        final String id = meetId;
        if (id == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        ApiCallback<Void> done = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(id);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
        if (end) {
            engine.endSession(done);
        } else {
            engine.leaveSession(done);
        }
    }

    /** What the engine reports: the session's own events, its participants', its audio's. */
    @Override
    public void onMeetEvent(int eventId, String rosterId) {
        Log.i(TAG, "onMeetEvent: id={}, roster={}", eventId, rosterId);
        if (eventId == MeetEngine.SESSION_ENDED) {
            meetId = null;
            meetBinderId = null;
            host = false;
            inCall = false;
            meetStartedTimestamp = 0;
            toggleAutoScreenOff(false);
        }
        if (eventId >= 1792) {
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(eventId));
        } else if (eventId >= 1280) {
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(eventId));
        } else if (eventId >= 1024) {
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(eventId,
                    EntityBase.ref(meetBinderId, rosterId, SessionRoster.class)));
        } else {
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(eventId));
        }
    }

    /** The call goes on as a meet: it no longer counts as a call. */
    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        if (meetId == null) {
            callback.onError(404, "not in a meet");
            return;
        }
        inCall = false;
        callback.onCompleted(null);
    }

    public void sendDtmfCode(char digit) {
        engine().sendDtmf(digit);
    }

    /** Whether the screen goes off while the phone is held to the ear (its proximity sensor). */
    public void toggleAutoScreenOff(boolean on) {
        if (on && screenOffLock == null) {
            PowerManager power = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
            screenOffLock = power.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            screenOffLock.acquire();
        } else if (!on && screenOffLock != null) {
            screenOffLock.release();
            screenOffLock = null;
        }
    }

    /** The participants of this device's meet (none when not in one). */
    public List<SessionRoster> getAllParticipants() {
        return meetBinderId == null ? Collections.<SessionRoster>emptyList()
                : UserBinder.of(meetBinderId).getSessionRosters();
    }

    public String getMeetId() {
        return meetId;
    }

    public String getMeetBinderId() {
        return meetBinderId;
    }

    public boolean isHost() {
        return host;
    }

    /** Whether this device's meet is a call still (not a meet). */
    public boolean isInCall() {
        return inCall;
    }

    public boolean isAudioStarted() {
        return meetId != null && engine.isAudioJoined();
    }

    public long getMeetStartedTimestamp() {
        return meetStartedTimestamp;
    }

    public void setMeetStartedTimestamp(long timestamp) {
        meetStartedTimestamp = timestamp;
    }
}
