/*
 * Base for call sessions over a MeetSession; it tracks whether the session is still one-to-one,
 * counts participants, and chooses how hangup ends the meet. A meet start is reported at most
 * once, when notifyMeetStarted clears inCall. While a reconnect is in progress, that report is
 * deferred in reconnectTask until RECONNECTED. Self events from the bus are mapped to reconnect
 * states or to onSessionEnded. startHeartbeat arms a timer that calls the subclass's onTimeout
 * once, on the Timer thread.
 */
package app.call.session;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseCallSession implements CallSession, EventListener<MeetSession.ReconnectState> {

    private static final String TAG = "a";

    /**
     * Null after release; every method that uses it checks for null first.
     */
    protected MeetSession meetSession;

    /**
     * Whether the session is still a one-to-one call
     */
    private boolean inCall;

    /**
     * Created lazily by startTimer and set back to null, together with the task, by stopTimer.
     */
    private Timer timer = null;

    private TimerTask timerTask = null;

    /**
     * May be null; every notification checks it, and setting it to null releases the session.
     */
    protected CallSessionListener listener;
    protected boolean reconnecting;

    /**
     * Holds at most one deferred notifyMeetStarted, run and cleared on RECONNECTED.
     */
    protected Runnable reconnectTask;

    /**
     * Set by hangup and never reset, so endMeetIfAlone does not end a meet the user is already
     * leaving.
     */
    protected boolean hangupRequested;

    public BaseCallSession(MeetSession meetSession) {
        this.meetSession = meetSession;
        inCall = true;
    }

    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }
        if (timerTask == null) {
            // The task stops the timer before calling onTimeout, so although it is scheduled with
            // a period it fires only once.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    stopTimer();
                    onTimeout();
                }
            };
        }
        // Both the first run and the period are 90 * 1000 = 90,000 ms, that is, 90 seconds.
        timer.schedule(timerTask, 90 * 1000, 90 * 1000);
    }

    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void setListener(CallSessionListener l) {
        listener = l;
        // A null listener releases the session; a new listener that arrives when more than 2 users
        // have joined is told of the meet start at once.
        if (listener == null) {
            release();
        } else {
            if (countJoinedParticipants() > 2) {
                notifyMeetStarted();
            }
        }
    }

    @Override
    public User getPeer() {
        if (meetSession == null) {
            return null;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for(MeetParticipant participant:participants) {
                SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    return new UserImpl(roster);
                }
            }
        }

        return null;
    }

    /**
     * While reconnecting, it replaces any pending task, so only the latest deferral is kept, and
     * returns true so the caller stops.
     */
    protected boolean checkReconnecting() {
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            reconnectTask = new Runnable() {
                @Override
                public void run() {
                    notifyMeetStarted();
                }
            };
            return true;
        }

        return false;
    }

    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isInCall());
        // After the first report inCall is false, so any later call returns here.
        if (!isInCall()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }

        if (checkReconnecting())
            return;

        // A pending deferral is dropped because the start is being reported now.
        reconnectTask = null;
        inCall = false;
        if (listener != null) {
            listener.onMeetStarted(this, meetSession);
        }
    }

    @Override
    public void onEvent(MeetSession.ReconnectState event) {
        switch (event) {
            case RECONNECTING:
                reconnecting = true;
                break;

            case RECONNECTED:
                reconnecting = false;
                if (reconnectTask != null) {
                    reconnectTask.run();
                    reconnectTask = null;
                }
                break;

            // Timeout and failure clear the flag but leave any reconnectTask pending, so it runs
            // only on a later RECONNECTED.
            case RECONNECT_TIMEOUT:
            case RECONNECT_FAILED:
                reconnecting = false;
                break;
        }
    }

    @Override
    public void hangup(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "hangup() called with listener = {}", apiCallback);
        if (meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if (apiCallback != null) {
                apiCallback.onCompleted(null);
            }
            return;
        }

        hangupRequested = true;

        // For example, while one-to-one with exactly 2 participants the meet is force-ended for
        // both; with 3 participants, or once it is a meet, the local user only ends or leaves.
        if (!inCall ||
                LiveMeetManager.getInst().getAllParticipants().size() != 2) {
            meetSession.endOrLeaveMeet(apiCallback);
        } else {
            meetSession.forceEndMeet(apiCallback);
        }
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    /**
     * Returns true only when it actually asked the session to end or leave.
     */
    protected boolean endMeetIfAlone() {
        if (meetSession == null || !inCall) {
            return false;
        }

        int count = countJoinedParticipants();
        if (count < 2 && !hangupRequested) {
            // end meet if fewer than two participants are joined
            meetSession.endOrLeaveMeet(null);
            return true;
        }

        return false;
    }

    /**
     * Counts only participants in the JOINED state, unlike countParticipants, which also counts
     * invited ones.
     */
    protected int countJoinedParticipants() {
        if (meetSession == null)
            return 0;

        int count = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for(MeetParticipant participant : participants) {
                if(participant.getState() == MeetParticipant.MeetParticipantState.JOINED)
                    count++;
            }
        }

        return count;
    }

    protected int countParticipants() {
        if (meetSession == null)
            return 0;

        int count = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            count = participants.size();
        }

        return count;
    }


    /**
     * Each listed id maps to one handler; all other ids are ignored.
     */
    public void onSubscribeMeetEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 257:
                onSessionEnded();
                break;

            case 265:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;


            case 264:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;

            case 263:
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;

            case 266:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;

            default:
                break;
        }
    }

    /**
     * Only arms the timer; a subclass that never calls this never gets onTimeout.
     */
    protected void startHeartbeat() {
        startTimer();
    }

    /*
     * Called when the call timer fires
     */
    protected abstract void onTimeout();

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void markCallEnded() {
        // The listener is not notified here; the flag only makes later notifyMeetStarted calls and
        // endMeetIfAlone do nothing.
        inCall = false;
    }

    /**
     * Can run repeatedly. Afterwards getPeer returns null, both counts return 0, and hangup
     * completes its callback with null.
     */
    protected void release() {
        // Stopped first so that no later timeout reaches a released session.
        stopTimer();
        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }
        reconnecting = false;
    }

    public abstract void onSessionEnded();
}
