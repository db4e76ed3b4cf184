/*
 * Runs a one-to-one call over a meet session, keeping a CallState and reporting each change to the
 * listener. On construction it registers on the meet bus and loads the binder through an
 * interactor. The host then arms the timeout timer and, when the binder has no scheduled start
 * time, invites the peer to the binder and then to the meet; a non-host starts CONNECTED. Roster
 * events move the state to CONNECTING and then CONNECTED, and more than two joined users turn the
 * call into a meet. Timeout, member deletion, hangup and session end set the final state before
 * release.
 */
package app.binder.meet.call;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.call.session.BaseCallSession;

public class BinderCallSession extends BaseCallSession {

    private static final String TAG = "a";

    /**
     * Created on the thread that builds the session, which must have a looper; onTimeout posts
     * here so its state change and listener calls run on that thread rather than on the Timer
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * The user the call was started with; it is the invitation target and the getPeer fallback.
     */
    private final User peerUser;
    private final Meet meet;
    private final UserBinder userBinder;
    /**
     * Null until set; a non-host starts CONNECTED, and release sets it back to null.
     */
    private CallState callState;
    /**
     * Set to null by releaseInteractor, after which switchToMeet and sendBinderInvitation do
     * nothing.
     */
    private BinderInteractor binderInteractor;
    /**
     * Lets release unregister from the bus only once, even though release can run repeatedly.
     */
    private boolean registered;

    public BinderCallSession(User peer, Meet meet, MeetSession session) {
        super(session);
        peerUser = peer;
        this.meet = meet;

        // Needed before any bus event, so the @Subscribe methods below receive roster and self
        // events until release unregisters.
        MxMeetBusProvider.register(this);
        registered = true;

        // Requires meet to be a MeetImpl; any other Meet type makes this cast throw.
        this.userBinder = ((MeetImpl) meet).getUserBinder();

        binderInteractor = new BinderInteractorImpl();
        // Only load success and up-to-date re-check the peer, and only member deletion can end the
        // call; the other callbacks do nothing.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean b) {
                // The peer may already be in a channel once the binder has loaded, so the state
                // can go straight to CONNECTED here.
                checkPeerJoined();
            }

            @Override
            public void onBinderLoadFailed(int i, String s) {

            }

            @Override
            public void onBinderLoadError(int i, String s) {

            }

            @Override
            public void onBinderUpToDate() {
                checkPeerJoined();
            }

            @Override
            public void onBinderUpToDateFailed(int i, String s) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {
                // Host only, while still one-to-one: for example, the host alone (1 joined) after
                // the peer's membership is deleted gets DECLINED; with 2 joined, or after the
                // switch to a meet, nothing happens.
                if (LiveMeetManager.getInst().isHost() && countJoinedParticipants() < 2 && isInCall()) {
                    callState = CallState.DECLINED;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }

                    // Calls the base hangup directly, so the override does not replace DECLINED
                    // with CANCELED.
                    BinderCallSession.super.hangup(null);
                }
            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long l) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }
        }, null);

        // Runs after init so that a successful load reaches the callback above and triggers
        // checkPeerJoined.
        binderInteractor.load(userBinder, null);

        // Only the host arms the timeout; a non-host never gets NO_ANSWER from onTimeout.
        if (LiveMeetManager.getInst().isHost()) {
            startHeartbeat();

            // A binder with a non-zero scheduled start time sends no invitations from here.
            if ((userBinder != null) && (userBinder.getScheduledStartTime() == 0)) {
                sendBinderInvitation(peer);
            }
        } else {
            // A non-host is connected without waiting for roster events.
            callState = CallState.CONNECTED;
        }
    }

    /**
     * Invites the peer to the binder, then always to the meet, because the meet invite runs from
     * both the success and the error callback.
     */
    private void sendBinderInvitation(User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);
        if (binderInteractor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        }

        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }

        // Requires the peer to be a UserImpl.
        UserObject user = ((UserImpl)peer).getUserObject();

        ArrayList<String> userIdList = null;
        ArrayList<String> emailList = null;

        // The user id wins over the email and only one list is filled; with neither set, both
        // lists stay null.
        if (!StringUtils.isEmpty(user.getUserId())) {
            userIdList = new ArrayList<>();
            userIdList.add(user.getUserId());
        } else if (!StringUtils.isEmpty(user.getEmail())) {
            emailList = new ArrayList<>();
            emailList.add(user.getEmail());
        }

        binderInteractor.sendInvite(emailList, userIdList, null,
                null, null,
                200,
                null, false, false, true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}",
                                errorCode, message);

                        sendMeetInvitation(peer);
                    }
                });
    }

    /**
     * Picks the same id-or-email target as sendBinderInvitation; a failed meet invite is only
     * logged and the call state does not change.
     */
    private void sendMeetInvitation(User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);
        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }

        UserObject user = ((UserImpl)peer).getUserObject();
        ArrayList<String> userIdList = null;
        ArrayList<String> emailList = null;
        if (!StringUtils.isEmpty(user.getUserId())) {
            userIdList = new ArrayList<>();
            userIdList.add(user.getUserId());
        } else if (!StringUtils.isEmpty(user.getEmail())) {
            emailList = new ArrayList<>();
            emailList.add(user.getEmail());
        }

        LiveMeetManager.getInst().invite(emailList, userIdList,
                null, null, null, null, new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "sendMeetInvitation: completed");
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        Log.e(TAG, "sendMeetInvitation: error={}", sessionError);
                    }
                });
    }

    /**
     * Looks only at the first participant whose roster is not the local user, and sets CONNECTED
     * if that participant is in the VoIP or telephony channel; otherwise the state is left as it
     * was.
     */
    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant participant : participants) {
                SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roster == null || roster.isMyself())
                    continue;

                boolean isVoipJoined = roster.isInVoipChannel();
                boolean isTelJoined = roster.isInTelephonyChannel();
                Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}",
                        isVoipJoined, isTelJoined);
                if (isVoipJoined || isTelJoined) {
                    callState = CallState.CONNECTED;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                }

                // Stops after the first remote participant even if it has joined no channel, so
                // later participants are never checked.
                break;
            }
        }
    }

    /**
     * Tags the binder with the call flag set to the string "false"; the interactor is released
     * only when tagging succeeds and is kept on error.
     */
    private void switchToMeet() {
        if (binderInteractor != null) {
            Map<String, String> flags = new HashMap<>();
            flags.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(flags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "switchToMeet: completed");

                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    private void releaseInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void sendDtmfCode(char digit) {
        // DTMF is not available for this session type, so every call throws.
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    protected void onTimeout() {
        // onTimeout arrives on the Timer thread, so the check and the listener call are moved onto
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, the host alone with 1 joined after the timeout gets NO_ANSWER; once
                // the peer has joined (2), the timeout does nothing.
                if (countJoinedParticipants() < 2 && isInCall()) {
                    // Uses the base hangup so NO_ANSWER is not overwritten by CANCELED.
                    callState = CallState.NO_ANSWER;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }

                    BinderCallSession.super.hangup(null);
                }
            }
        });
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public User getPeer() {
        // The base returns the first non-local roster, or null when there is none or the session
        // is released.
        User peer = super.getPeer();
        if (peer == null) {
            // Falls back to the user this call was started with when no remote participant is found.
            peer = peerUser;
        }

        return peer;
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);

        // Only an unset, CONNECTED or CONNECTING state becomes ENDED; NO_ANSWER, DECLINED and
        // CANCELED are kept, so after a timeout the listener sees NO_ANSWER here rather than
        // ENDED.
        if (callState == null || callState == CallState.CONNECTED ||
                callState == CallState.CONNECTING) {
            callState = CallState.ENDED;
        }

        if (listener != null) {
            listener.onCallStateChanged(callState);
            listener.onCallSessionEnded(this);
        }

        // Runs after the listener is told, since release clears callState and the session.
        release();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event)
    {
        switch (event.getId()) {
            case 1025: {
                // Counted once, before both checks below, which use the same value.
                int joinedUserCount = countJoinedParticipants();
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}",
                        joinedUserCount, event.roster);
                // CONNECTING needs a remote roster in the JOINED invite state, exactly 2 joined,
                // and a user id that differs from the current profile's, so the local user's own
                // entry never counts.
                if (listener != null && !event.roster.isMyself() &&
                        event.roster.getInvitedState() == SessionRoster.InviteState.JOINED &&
                        joinedUserCount == 2 &&
                        !TextUtils.equals(event.roster.getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    callState = CallState.CONNECTING;
                    listener.onCallStateChanged(callState);
                }

                boolean invitingUser = !event.roster.isMyself() &&
                        event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                // Switch to meet if:
                // 1. more than 2 participants joined
                // 2. another user is being invited while more than 2 are in the session
                if (joinedUserCount > 2 || (invitingUser && countParticipants() > 2)) {
                    // Tags the binder first, then reports the meet start once; the override of
                    // notifyMeetStarted also releases the interactor.
                    switchToMeet();
                    notifyMeetStarted();
                }

                break;
            }

            case 1026: {
                SessionRoster roster = event.roster;
                boolean isVoipJoined = roster.isInVoipChannel();
                boolean isTelJoined = roster.isInTelephonyChannel();
                // CONNECTED is reached only from CONNECTING, so a channel update that arrives
                // before the join, or after the call is connected, changes nothing.
                if (listener != null && !roster.isMyself() && callState == CallState.CONNECTING &&
                        (isVoipJoined || isTelJoined) &&
                        !TextUtils.equals(roster.getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}",
                            isVoipJoined, isTelJoined, callState, roster);
                    callState = CallState.CONNECTED;
                    listener.onCallStateChanged(callState);
                }

                break;
            }

            case 1027: {
                // Ends the meet only while still one-to-one, with fewer than 2 joined and no
                // hangup requested.
                endMeetIfAlone();
                break;
            }

        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // Self events go to the base, which maps them to session end or reconnect states.
        onSubscribeMeetEvent(event);
    }

    @Override
    public void onEvent(MeetSession.ReconnectState event) {
        // The base runs first so that the reconnecting flag is cleared and any deferred meet start
        // runs before the peer is checked again.
        super.onEvent(event);
        if (event == MeetSession.ReconnectState.RECONNECTED) {
            // Checks peer joined list
            checkPeerJoined();
        }
    }

    @Override
    public void hangup(final ApiCallback<String> apiCallback) {
        // For example, if the host hangs up before the peer joins (1 joined), the state is
        // CANCELED; with 2 joined it is left alone and onSessionEnded later turns it into ENDED.
        if (LiveMeetManager.getInst().isHost() && countJoinedParticipants() < 2) {
            callState = CallState.CANCELED;
            if (listener != null) {
                listener.onCallStateChanged(callState);
            }
        }
        super.hangup(apiCallback);
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        // Releases the interactor even when the base returns early because the call has already
        // ended or a reconnect is in progress.
        releaseInteractor();
    }

    @Override
    public void markCallEnded() {
        super.markCallEnded();
        // The base clears inCall first, so a later notifyMeetStarted returns without calling the
        // listener.
        switchToMeet();
    }

    @Override
    protected void release() {
        // The base stops the timer and drops the session before the state, the interactor and the
        // bus registration are cleared.
        super.release();
        callState = null;
        releaseInteractor();
        if (registered) {
            MxMeetBusProvider.unregister(this);
            registered = false;
        }
    }
}
