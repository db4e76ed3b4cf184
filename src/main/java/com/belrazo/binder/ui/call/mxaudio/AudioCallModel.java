/*
 * Starts and joins audio-only calls through LiveMeetManager and hands the caller a
 * BinderCallSession once audio has joined. Starting a call first works out which binder to attach,
 * taken from the config or found by looking up a private chat with the peer. It then starts an
 * ad-hoc or scheduled meet and, after audio auto-joins, queries the meet to build the session.
 * cancelCall records a callback's hash code; the asynchronous steps check that record and, when it
 * is set, leave the meet and drop the record instead of continuing. Errors are passed to the
 * caller's callback.
 */
package com.belrazo.binder.ui.call.mxaudio;

import app.call.session.CallSession;
import app.binder.meet.call.BinderCallSession;
import app.binder.meet.call.MeetCallSession;

import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

/**
 * A simple implement of {@link com.belrazo.binder.ui.call.CallModel} for Audio call.
 */

public class AudioCallModel implements CallModel {

    private static final String TAG = "AudioCallModel";

    /**
     * Keyed by ApiCallback.hashCode(); a true entry means that callback's call was cancelled. Two
     * callbacks with equal hash codes share one entry, and a missing key reads as false.
     */
    private SparseBooleanArray cancelledCallbacks = new SparseBooleanArray();

    @Override
    public void startCall(final UserBinder originalBinder, final User peer, String subject,
                          final CallConfig config, final ApiCallback<CallSession> callback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", peer, callback);
        final MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        // An empty subject is replaced by the localized _Meet string formatted with the current
        // user's first name; a non-empty subject is used as given.
        sessionConfig.topic = StringUtils.isEmpty(subject) ? ApplicationDelegate
                .getString(R.string._Meet,
                        UserNameUtil.getFirstName(
                                MyProfileInteractorImpl
                                        .getInstance()
                                        .getCurrentUser())) : subject;
        sessionConfig.isAudioCall = true;
        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", peer);
        // With no binder in the config, the private chat with the peer is looked up first, and its
        // binder id, if one is found, becomes the session's original binder. A lookup error goes
        // straight to the caller and no meet is started.
        if (config == null || config.originalBinder == null) {
            //check with server regarding the 1 on 1 chat
            ((MeetCallSession) null).findPrivateChat(peer, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    Log.d(TAG, "checkPrivateChatExisting: completed");
                    // A cancel that arrived during the lookup stops the flow here, before any meet
                    // exists, so only the record needs removing.
                    if (isCallCanceled(callback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(callback);
                        return;
                    }
                    if (userBinder != null) {
                        sessionConfig.originalBinderId = userBinder.getBinderId();
                    }
                    startMeetForCall(config, sessionConfig, peer,
                            originalBinder, callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}",
                            errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }

            });
        } else {
            sessionConfig.originalBinderId = config.originalBinder.getBinderId();
            startMeetForCall(config, sessionConfig, peer,
                    originalBinder, callback);
        }

    }

    /**
     * The originalBinder argument, not config.originalBinder, decides between an ad-hoc meet and a
     * scheduled one. When config is null, neither the record flag nor the audio and video flags
     * are set.
     */
    private void startMeetForCall(final CallConfig config, MxSessionProvider.MxSessionConfig sessionConfig,
                                  final User user, final UserBinder originalBinder,
                                  final ApiCallback<CallSession> callback) {
        LiveMeetManager.OnMeetStartCallback onMeetStartCallback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.d(TAG, "onMeetStarted: completed");
                // Leaves the meet and clears the record if the call was cancelled while the meet
                // was starting.
                tryCancelCall(callback);
                if (config != null) {
                    LiveMeetManager.getInst().setMeetFlags(config.isAudioOn, config.isVideoOn);
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };
        LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined: completed");
                // The session is built only after audio has auto-joined, reading the meet id from
                // LiveMeetManager at that point.
                if (tryCancelCall(callback)) {
                    return;
                }
                String meetId = LiveMeetManager.getInst().getMeetId();
                queryMeetAndComplete(user, meetId, callback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err=", err);
                if (callback != null) {
                    callback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                // A failed audio join also leaves the meet, so no half-started meet remains after
                // the error is reported.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        if (sessionConfig != null && config != null) {
            sessionConfig.autoRecordEnabled = config.isRecordOn;
        }
        if (originalBinder == null) {
            LiveMeetManager.getInst().startMeet(sessionConfig, null, true, onMeetStartCallback, audioAutoJoinCallback);
        } else {
            LiveMeetManager.getInst().startScheduledMeet(
                    originalBinder, sessionConfig, onMeetStartCallback, audioAutoJoinCallback);
        }

    }

    /**
     * Returns true and leaves the meet when the callback's hash was cancelled. The record is
     * removed, so each cancel is used up by one check. Example: after cancelCall(h), a check with
     * a callback whose hashCode is h returns true once, and a second check returns false.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> callback) {
        if (isCallCanceled(callback)) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", callback);
            removeCanceledCallback(callback);
            return true;
        }
        return false;
    }

    private boolean isCallCanceled(ApiCallback<CallSession> callback) {
        // A null callback is never treated as cancelled.
        return callback != null && cancelledCallbacks.get(callback.hashCode());
    }

    private void queryMeetAndComplete(final User user,
                                      String meetId,
                                      final ApiCallback<CallSession> callback) {
        // Final step of startCall: the queried binder backs both the Meet and the MeetSession,
        // which are wrapped together with the peer into the BinderCallSession.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.d(TAG, "queryMeet: success.");
                // Checked again because a cancel may arrive while the query is in flight.
                if (tryCancelCall(callback)) {
                    return;
                }
                MeetImpl meetImpl = new MeetImpl(binder);
                MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                BinderCallSession session = new BinderCallSession(user, meetImpl, meetSession);
                callback.onCompleted(session);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
                // After reporting a query error the meet is left, since the caller never receives
                // a session with which to end it.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    private void removeCanceledCallback(ApiCallback<CallSession> callback) {
        if (callback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", callback);
            cancelledCallbacks.delete(callback.hashCode());
        }
    }

    @Override
    public void joinCall(final Meet meet, final ApiCallback<CallSession> callback) {
        // Same two-phase flow as startCall: joining the meet only checks for cancellation, and the
        // session is delivered after audio auto-joins.
        LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.d(TAG, "joinCall() success.");
                tryCancelCall(callback);
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };
        LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined");
                if (tryCancelCall(callback)) {
                    return;
                }
                // Requires meet to be a MeetImpl. Its user binder backs the session, and the peer
                // is null because none is passed in when joining.
                MeetSessionImpl meetSession = new MeetSessionImpl(((MeetImpl) meet).getUserBinder());
                BinderCallSession session = new BinderCallSession(null, meet, meetSession);
                callback.onCompleted(session);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", err);
                if (callback != null) {
                    callback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        LiveMeetManager.getInst().joinMeet(meet.getID(), true, meetJoinCallback, audioAutoJoinCallback);
    }

    /**
     * Rejecting does nothing and never invokes the callback.
     */
    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> callback) {
        // Ignored.
    }

    @Override
    public void cancelCall(int callbackHash) {
        // If a meet is already running it is left at once. The hash is still recorded, so steps
        // that finish later stop instead of completing.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        Log.d(TAG, "cancelCall: callbackHash={}", callbackHash);
        cancelledCallbacks.put(callbackHash, true);
    }
}
