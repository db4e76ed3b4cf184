/*
 * Wraps one call that runs on top of a meet. The constructor loads the meet binder, registers on
 * the meet event bus and makes itself the static current session; release undoes all three. Bus
 * events about the roster, audio and reconnects become call-log updates, screen-off toggles and
 * listener callbacks. When more than two people take part, or the call is marked ended, the call
 * is switched to a regular meet, the binder is tagged, the host invites the peer, and the binder
 * interactor is then cleaned up. Static helpers write call-log status codes and find or create a
 * private chat with a peer.
 */
package app.binder.meet.call;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallLogUtil;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.call.session.BaseCallSession;
import app.call.session.CallSession;

public class MeetCallSession extends BaseCallSession {
    final static String TAG = "b";
    private Call meetCall; // meet call
    /**
     * Created on the constructing thread, so timeout work posted through it runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Kept apart from the base listener so that reconnect and state events can reach it; release
     * sets it to null, and later events are then silently skipped.
     */
    private CallSession.CallSessionListener sessionListener;
    /**
     * Set to null by cleanupInteractor, after which inviting the peer and tagging the binder do
     * nothing.
     */
    private BinderInteractorImpl binderInteractor;
    /**
     * Stops a second release from unregistering from the bus again.
     */
    private boolean registered = false;
    /** The session of the call in progress (CallManager keeps one at a time) until it is released. */
    private static MeetCallSession current;

    public MeetCallSession(Call meetCall, MeetSession meetSession) {
        super(meetSession);
        this.meetCall = meetCall;

        CallLogUtil.getCallLog(meetCall);

        // Registration happens before binderInteractor exists, and the handlers that reach the
        // interactor check it for null.
        MxMeetBusProvider.register(this);
        registered = true;
        // Overwrites any earlier session, so updateCallState reaches only the listener of the most
        // recently constructed session.
        current = this;

        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(null, null);

        String binderId = LiveMeetManager.getInst().getMeetBinderId();
        // The binder loaded is whichever meet the live meet manager reports at construction time.
        binderInteractor.load(binderId, null);

        if (LiveMeetManager.getInst().isHost()) {
            startHeartbeat();
        }

    }

    @Override
    public void setListener(CallSession.CallSessionListener listener) {
        super.setListener(listener);
        this.sessionListener = listener;
    }

    /**
     * Stop making the call.
     */
    @Override
    public void hangup(@NonNull final ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        // With no call the method returns before super.hangup, so the listener is never invoked on
        // this path.
        if (meetCall == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }
        hangupRequested = true;

        // Host or joiner is read from the live meet manager, not from the call itself.
        boolean fromJoiner = !LiveMeetManager.getInst().isHost();

        CallState oldState = meetCall.getState();
        Log.i(TAG, "hangup: old state={}", oldState);
        if (fromJoiner) {
            // A joiner writes ENDED only when the call is CONNECTED and isInCall also holds; in
            // every other joiner state no log is written before the base hangup.
            if (oldState == CallState.CONNECTED && isInCall()) {
                updateCallLog(meetCall, CallState.ENDED, null);
            }
            super.hangup(listener);
        } else {
            // The host records the outcome, then leaves the rest to the base hangup: CONNECTED
            // becomes ENDED, pre-connect states become CANCELED, and other states write nothing.
            if (oldState == CallState.CONNECTED) {
                updateCallLog(meetCall, CallState.ENDED, null);
            }
            if (oldState == CallState.INITIALIZED || oldState == CallState.RINGING || oldState == CallState.CONNECTING) {
                updateCallLog(meetCall, CallState.CANCELED, null);
            }
            super.hangup(listener);
        }
    }

    /**
     * Tells the listener of the session that carries the call about the call's new state.
     */
    public static void updateCallState(Call call, CallState newState){
        // Reads the static once, so the checks and the callback use the same session. The call
        // must equal that session's call, so updates for any other call are dropped, as are
        // updates after release clears current or the listener.
        MeetCallSession session = current;
        if (session != null && session.sessionListener != null && call != null && call.equals(session.meetCall)) {
            session.sessionListener.onCallStateChanged(newState);
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetShareEvent event) {
        event.getId();
    }

    @Subscribe
    public void onAudioEvent(final MxMeetBusProvider.AudioEvent event) {
        // Only two ids are handled, switching auto screen-off on and off in the live meet manager;
        // any other id is ignored.
        switch (event.getId()) {
            case 1794:
                LiveMeetManager.getInst().toggleAutoScreenOff(true);
                break;
            case 1795:
                LiveMeetManager.getInst().toggleAutoScreenOff(false);
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetSelfEvent event) {
        onSubscribeMeetEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1027:
                endMeetIfAlone();
                break;
            case 1025:
                int count = countJoinedParticipants();
                boolean invited = !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                // The switch happens when more than two have joined, or when another user is still
                // waiting to answer an invite and more than two are counted in total. For example,
                // with two joined, a roster entry for another user in WAIT_FOR_RESPONSE triggers
                // it once countParticipants reports three.
                if (count > 2 || (invited && countParticipants() > 2)) {
                    tagCallAsNonMx();
                    // Tags first, then notifyMeetStarted, which also runs switchCallToMeet; that
                    // switch tags the binder again when it succeeds.
                    notifyMeetStarted();
                }
                break;
        }
    }

    @Override
    protected boolean endMeetIfAlone() {
        // The log is written only if the base class actually ended the meet and the call was
        // CONNECTED; other states leave logging to hangup or the timeout.
        boolean ended = super.endMeetIfAlone();
        if (ended) {
            Call call = getMeetCall();
            if (call != null) {
                CallState oldState = call.getState();
                Log.i(TAG, "onRosterLeft: old state={}", oldState);
                if (oldState == CallState.CONNECTED) {
                    updateCallLog(getMeetCall(), CallState.ENDED, null);
                }
            }
        }

        return ended;
    }

    @Override
    public void sendDtmfCode(char dtmfCode) {
        Log.i(TAG, "sendDtmfCode: code={}", dtmfCode);
        LiveMeetManager.getInst().sendDtmfCode(dtmfCode);
    }

    public Call getMeetCall() {
        return meetCall;
    }

    @Override
    public CallState getCallState() {
        return meetCall != null ? meetCall.getState() : null;
    }

    @Override
    public Meet getMeet() {
        return meetSession != null ? meetSession.getMeet() : null;
    }

    @Override
    public User getPeer() {
        // Falls back to the base peer only when no call is held.
        return meetCall != null ? meetCall.resolvePeerUser() : super.getPeer();
    }

    @Override
    protected void onTimeout() {
        // The check runs on the handler's thread and reads the state there, so a state change that
        // happens before the post runs is respected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Either field may be gone by the time the post runs; in that case nothing is
                // logged.
                if (meetSession == null || meetCall == null) {
                    return;
                }

                Log.w(TAG, "startTimer: timeout, the call will be auto ended");
                CallState currentState = meetCall.getState();
                // RINGING at timeout records NO_ANSWER and INITIALIZED records FAILED; CONNECTING,
                // CONNECTED and any other state only log a warning.
                if (currentState == CallState.RINGING) {
                    updateCallLog(meetCall, CallState.NO_ANSWER, null);
                } else if (currentState == CallState.INITIALIZED) {
                    updateCallLog(meetCall, CallState.FAILED, null);
                } else {
                    Log.w(TAG, "startTimer: {} is ignoring", currentState);
                }
            }
        });
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        // The base handler runs first, then the listener hears about the same state; a timeout and
        // a failure both lead to the one failed callback.
        super.onEvent(state);
        switch (state) {
            case RECONNECTING:
                if (sessionListener != null) {
                    sessionListener.onCallSessionReconnecting(this);
                }
                break;
            case RECONNECTED:
                if (sessionListener != null) {
                    sessionListener.onCallSessionReconnected(this);
                }
                break;
            case RECONNECT_TIMEOUT:
            case RECONNECT_FAILED:
                if (sessionListener != null) {
                    sessionListener.onCallSessionReconnectFailed(this);
                }
                break;
        }
    }

    public static void updateCallLog(Call call, CallState newStatus, final Interactor.Callback<Void> cb) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        // Nothing is written, and cb is never called, when the call is null, the call has no log,
        // or the status is null. Otherwise the state's numeric code is sent.
        UserCallLog callLog = call != null ? CallLogUtil.getCallLog(call) : null;
        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, newStatus.getCode(), cb);
    }

    /**
     * Same guards as updateCallLog. The extra values are passed through to the log update as
     * given.
     */
    public static void updateCallLogWithNote(Call call, CallState newStatus, String sessionVirtualCallId, String tapStatus, final Interactor.Callback<Void> cb) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = call != null ? CallLogUtil.getCallLog(call) : null;
        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, newStatus.getCode(), sessionVirtualCallId, tapStatus, cb);
    }


    /**
     * Invites the call peer to the meet binder.
     */
    private void invitePeer() {
        Log.i(TAG, "invitePeerToMeet");
        String sender = null, peerUserId = null;

        Call call = meetCall;
        if (call != null) {
            sender = call.getPeerUserId();
            peerUserId = sender;
            Log.i(TAG, "invitePeerToMeet: peerUserId={}", peerUserId);
            // A null or empty peer id, or an interactor that has been cleaned up, means no invite
            // is sent; a failed send is only logged.
            if (!StringUtils.isEmpty(sender)) {
                if (binderInteractor != null) {
                    // Invites exactly one user id; the other arguments are passed as fixed values.
                    binderInteractor.sendInvite(null, Arrays.asList(peerUserId), null, null, null, 200, null, false, false, true, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.d(TAG, "invitePeerToMeet: onCompleted");
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}", i, s);
                        }
                    });
                }
            }
        }

    }

    /**
     * Switches the call over to a regular meet.
     */
    private void switchCallToMeet() {
        Log.i(TAG, "switchCall: switching");
        LiveMeetManager.getInst().switchCallToMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "switchCallToMeet: completed");
                tagCallAsNonMx();

                // Only the host invites the peer. The invite must come before cleanupInteractor,
                // which would otherwise leave invitePeer with a null interactor.
                if (LiveMeetManager.getInst().isHost()) {
                    invitePeer();
                }

                // Runs after tagging and inviting have been issued; the callbacks of those
                // requests only log.
                cleanupInteractor();
            }

            @Override
            public void onError(int i, String s) {
                // On failure the interactor is kept, and release cleans it up later.
                Log.e(TAG, "switchCallToMeet: errorCode={}, message={}", i, s);
            }
        });

    }


    /**
     * Sets the unique tag "API_MXCallFlag" to "false" on the meet binder.
     */
    private void tagCallAsNonMx() {
        // Does nothing once cleanupInteractor has run.
        if (binderInteractor != null) {
            HashMap<String, String> tags = new HashMap<>();
            tags.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(tags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "switchToMeet: completed");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", i, s);
                }
            });
        }
    }

    /**
     * Find an existing private chat with the specified peer first; if no any chat found then create a new one
     */
    public static void findPrivateChat(User peer, final Interactor.Callback<UserBinder> cb) {
        // A null peer is reported as error 404 through cb, and no lookup is made.
        if (peer == null) {
            Log.w(TAG, "checkPrivateChatExisting(), <peer> cannot be empty!");

            if (cb != null) {
                cb.onError(404, "invalid peer user");
            }

            return;
        }

        final UserBindersInteractor interactor = new UserBindersInteractorImpl();

        String myId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();

        final InviteesVO vo = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        // The current user's id goes first in userIds when present, but the list reaches vo only
        // in the peer-user-id branch.
        if (StringUtils.isNotEmpty(myId)) {
            userIds.add(myId);
        }

        // A peer that is not a UserImpl leaves vo empty. For a UserImpl the first non-empty of
        // user id, unique id or email is used. A unique id becomes a one-entry map from the peer's
        // org id to that id, and an email becomes a one-item list.
        if (peer instanceof UserImpl) {
            String peerUserId = ((UserImpl) peer).getUserObject().getUserId();

            if(StringUtils.isNotEmpty(peerUserId)) {
                userIds.add(peerUserId);
                vo.setUserIds(userIds);
            } else if (StringUtils.isNotEmpty(peer.getUniqueId())) {
                Map<String, List<String>> orgIds = new HashMap<>();
                List<String> ids = new ArrayList<>();
                ids.add(peer.getUniqueId());
                orgIds.put(peer.getOrgId(), ids);
                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", orgIds);
                vo.setOrgIds(orgIds);
            } else if (StringUtils.isNotEmpty(peer.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(peer.getEmail());
                vo.setEmails(emails);
            }
        }

        // The lookup callback returns the first conversation found, or starts a new one from the
        // same vo.
        interactor.retrieveConversations(vo, new ConversationLookupCallback(cb, interactor, vo));

    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();

        // The switch invites the peer (host) and cleans up the interactor after the invite.
        switchCallToMeet();
    }

    @Override
    protected void release() {
        super.release();

        // Cleared after the base release so no later reconnect or state event reaches the
        // listener.
        sessionListener = null;

        cleanupInteractor();

        if (registered) {
            MxMeetBusProvider.unregister(this);
            registered = false;
        }
        // Cleared only if no newer session has replaced this one, so releasing an old session
        // leaves the newer one reachable.
        if (current == this) {
            current = null;
        }
    }

    private void cleanupInteractor() {
        // Repeated calls do nothing after the first, because the field is set to null.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void markCallEnded() {
        super.markCallEnded();

        // Ending the call also starts the switch to a regular meet, as notifyMeetStarted does.
        switchCallToMeet();
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");

        // The listener is told before release, because release sets sessionListener to null.
        if (sessionListener != null) {
            sessionListener.onCallSessionEnded(this);
        }

        release();
    }

}
