/*
 * Places outgoing phone calls and joins or rejects incoming calls by running each one inside a
 * live meet, and tracks calls from the user's call log. An outgoing call starts a meet, waits for
 * audio, queries the meet and creates a call log, and only then hands a MeetCallSession to the
 * caller. Joins follow a similar chain of async callbacks, and each step first checks whether the
 * caller cancelled, through a set of callback hash codes. Call log create and update events drive
 * ringing and session teardown, and setCallListener must run first because it creates the call log
 * interactor that the outgoing path needs.
 */
package app.call.controller;

import app.binder.meet.call.MeetCallSession;
import app.call.listener.CallsListener;
import app.call.session.CallSession;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives call log created, updated and deleted events as the callback handed to the call log
 * interactor in setCallListener. The helper callbacks in this package read and write its
 * package-private fields.
 */
public class CallManager implements UserCallLogsInteractor.OnUserCallLogCallback {

    final static String TAG = CallManager.class.getSimpleName();

    /**
     * Lazily created singleton. The volatile field and the second null check inside the lock make
     * concurrent first calls of getInstance build only one instance.
     */
    private static volatile CallManager INSTANCE = null;
    /**
     * Session of the current call, or null. It is set by createCallSession and
     * CreateCallLogCallback just before the caller's callback runs. It is cleared when an update
     * shows the call ended, when ensureCallSessionNull finds it stale, or when the listener is
     * removed.
     */
    MeetCallSession currentSession;
    private CallsListener listener;
    /**
     * Incoming call offered to the listener; while it is set, further incoming calls are ignored.
     * It is cleared when an update shows it ended in one of five end states, when its session goes
     * stale, or when the listener is removed.
     */
    private Call ringingCall;
    /**
     * Hash codes of callbacks whose call was cancelled. A flag is checked at each async step and
     * deleted once acted on.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();
    /**
     * Null until a listener is set. QueryMeetCallback uses it to create the outgoing call log and
     * stops silently while it is null.
     */
    UserCallLogsInteractor callLogsInteractor;
    /**
     * Calls cached by call id, so a later log with the same id reuses the first Call object
     * instead of building a new one. Logs of call type 20 go here, and logs of type 10 go into
     * sipCalls.
     */
    private Map<String, Call> meetCalls = new HashMap<>();
    private Map<String, Call> sipCalls = new HashMap<>();

    public static CallManager getInstance() {

        if (INSTANCE == null) {
            synchronized (CallManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CallManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Starts a new meet for an outgoing call, and its audio auto-join moves the call on. Once
     * audio is joined and no cancel is pending, the meet is queried and a call log created. Meet
     * start and audio failures go to the callback, and an audio failure also leaves the meet.
     */
    private void startMeetCall(MxSessionProvider.MxSessionConfig sessionConfig, UserObject user, @NonNull String number, ApiCallback<CallSession> callback) {
        LiveMeetManager.getInst().startMeet(sessionConfig, null, false, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String s) {
                // The result is ignored. A cancel seen here leaves the meet; when none is pending,
                // the chain carries on from onAudioAutoJoined.
                tryCancelCall(callback, null);
            }

            @Override
            public void onMeetStartFailed(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        }, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (tryCancelCall(callback, null)) {
                    return;
                }

                // The meet id is read from LiveMeetManager because this callback receives none.
                queryMeetForCall(LiveMeetManager.getInst().getMeetId(), user, number, callback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError sessionError) {
                if (callback != null) {
                    callback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * Hands off to QueryMeetCallback, which creates the call log and then, through
     * CreateCallLogCallback, the session.
     */
    private void queryMeetForCall(String meetId, UserObject user, String number, @NonNull ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryMeet(meetId, new QueryMeetCallback(this, callback, meetId, number, user));
    }

    /**
     * Builds the session for a call that already has a log. It queries the meet's binder, wraps it
     * in MeetSessionImpl and stores the new MeetCallSession in currentSession before passing it to
     * the callback. Query errors go straight to the callback without leaving the meet.
     */
    private void createCallSession(Call call, String meetId, ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(callback, null)) return;
                MeetSessionImpl meetSession = new MeetSessionImpl(userBinder);
                currentSession = new MeetCallSession(call, meetSession);
                callback.onCompleted(currentSession);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Returns true when this callback was cancelled, after acting on the cancel. If a call log is
     * given, it is updated in the background and errors are only logged. The meet is then left or
     * ended, and the flag is deleted so the cancel is acted on once. Callers return at once on
     * true, and a null callback never counts as cancelled.
     */
    boolean tryCancelCall(ApiCallback<CallSession> callback, final UserCallLog calllog) {
        boolean isCanceled = isCallCanceled(callback);
        if (isCanceled) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", callback);
            if (calllog != null) {
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", calllog);
                UserCallLogsInteractor interactor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
                // 200 is the canceled call status
                interactor.updateCallLog(calllog, 200, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.e(TAG, "tryCancelCall: errorCode={}, message={}", code, error);
                    }
                });
            }
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            removeCanceledCallback(callback);
        }
        return isCanceled;
    }

    /**
     * Cancels the call being placed or joined with the callback of this hash code: its next step
     * leaves the meet and stops.
     */
    public void cancelCall(int callbackHash) {
        // The key must equal hashCode() of the callback passed to startPBXCall or joinCall; for
        // example, a callback whose hash is 42 is cancelled by cancelCall(42). Nothing happens
        // until that call's next step runs tryCancelCall. A repeated call only sets the same flag
        // again.
        canceledCallbacks.put(callbackHash, true);
    }

    /**
     * SparseBooleanArray.get gives false for a key never put or already deleted.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> callback) {
        return (callback != null && canceledCallbacks.get(callback.hashCode()));
    }

    private void removeCanceledCallback(ApiCallback<CallSession> callback) {
        if (callback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }

    /**
     * Offers a new incoming call to the listener. The call is ignored while another call session
     * or meet is active or another call is ringing. Otherwise it becomes ringingCall, its log is
     * set to RINGING, and the listener gets it once that update finishes.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");

        // ensureCallSessionNull runs first and may clear a stale session as a side effect.
        if (!ensureCallSessionNull() || LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }

        if (ringingCall == null) {
            Log.i(TAG, "handleIncomingCall: received a new call");
            ringingCall = call;

            final Interactor.Callback<Void> interactorCallback = new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void o) {
                    Log.i(TAG, "handleIncomingCall: completed");
                    if (listener != null) {
                        listener.onCallsReceived(Arrays.asList(call));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, errorMessage);
                    // If the RINGING update fails but the call already reads as RINGING, the
                    // listener is still told. On any other failure no notice is sent and
                    // ringingCall stays set.
                    if (call != null && call.getState() == CallState.RINGING) {
                        Log.i(TAG, "handleIncomingCall: already in ring");
                        if (listener != null) {
                            listener.onCallsReceived(Arrays.asList(call));
                        }
                    }
                }
            };
            MeetCallSession.updateCallLog(call, CallState.RINGING, interactorCallback);

        } else {
            Log.w(TAG, "handleIncomingCall: call existing");
        }

        Log.i(TAG, "handleIncomingCall: end");
    }

    /**
     * Returns false only when the current session's meet exists and is in progress. Otherwise the
     * session is treated as stale and dropped, along with ringingCall when that is the session's
     * call. It then returns true, so callers may start a new call.
     */
    private boolean ensureCallSessionNull() {
        if (currentSession == null) {
            return true;
        }
        MeetSession meetSession = currentSession.getMeetSession();
        if (meetSession != null && meetSession.getMeet() != null && meetSession.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
        if (ringingCall != null && ringingCall.equals(currentSession.getMeetCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            ringingCall = null;
        }
        currentSession = null;
        return true;
    }

    /**
     * Completes with null when no contact matches both uniqueId and orgId. TextUtils.equals treats
     * two nulls as equal, so a null orgId matches contacts that have no org. The subscription is
     * cleaned up before the callback runs.
     */
    public void getContactWithUniqueId(@NonNull final String uniqueId, final String orgId, @NonNull final ApiCallback<User> callback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);
        final UserContactsInteractor contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> userContacts) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", userContacts.size());
                UserImpl userImpl = null;
                for (UserContact contact : userContacts) {
                    if (contact != null && TextUtils.equals(uniqueId, contact.getUniqueId()) && TextUtils.equals(orgId, contact.getOrgId())) {
                        userImpl = new UserImpl(contact);
                        break;
                    }
                }
                contactsInteractor.cleanup();
                callback.onCompleted(userImpl);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                contactsInteractor.cleanup();
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Looks the contact up synchronously through ContactsSearchApi and wraps it, giving null when
     * no contact has this user id. getContactByPhoneNum below works the same way by phone number.
     */
    public User getContactByUserId(@NonNull final String userId) {
        UserObject userObj = ContactsSearchApi.getInstance().getContactByUserId(userId);
        if (userObj != null) {
            return new UserImpl(userObj);
        }
        return null;
    }

    public User getContactByPhoneNum(@NonNull final String phoneNum) {
        UserObject userObj = ContactsSearchApi.getInstance().getContactByPhoneNum(phoneNum);
        if (userObj != null) {
            return new UserImpl(userObj);
        }
        return null;
    }

    /**
     * An empty or null userId returns without calling the callback. A successful add that yields a
     * null contact also calls nothing back.
     */
    public void addContact(String userId, final ApiCallback<User> callback) {
        if (!StringUtils.isEmpty(userId)) {
            ContactsSearchApi.getInstance().addContactWithUserId(userId, new Interactor.Callback<UserContact>() {

                @Override
                public void onCompleted(UserContact userContact) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    if (callback != null && userContact != null) {
                        callback.onCompleted(new UserImpl(userContact));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Places an outgoing phone call, checking in this order. An empty number throws
     * IllegalArgumentException. A number with no dialable characters returns without calling back.
     * An in-progress session reports error -3000. Otherwise a meet titled with the user's first
     * name is started, and startMeetCall drives the rest.
     */
    public void startPBXCall(User user, @NonNull String number, ApiCallback<CallSession> callback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, number);
        if (StringUtils.isEmpty(number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        } else {
            // Keeps only digits, '*', '#' and '+'. For example, "+1 (555) 010-0000" becomes
            // "+15550100000", while "abc" becomes empty and is rejected below. The raw number, not
            // this string, is passed on, and QueryMeetCallback strips it again.
            String dialString = number.replaceAll("[^0-9*#+]", "");
            Log.i(TAG, "startPBXCall: dialString={}", dialString);
            if (StringUtils.isEmpty(dialString)) {
                Log.w(TAG, "startPBXCall: empty number");
                return;
            }
            if (!ensureCallSessionNull()) {
                if (callback != null) {
                    callback.onError(-3000, "Existing call session");
                }
                return;
            }

            MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
            sessionConfig.topic = ApplicationDelegate.getString(R.string._s_Call, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
            sessionConfig.isUCCall = true;
            LiveMeetManager.getInst().setMeetFlags(true, false);

            UserObject userObject = null;
            if (user != null) {
                // user must be a UserImpl or null, since any other User implementation makes this
                // cast throw ClassCastException.
                userObject = ((UserImpl) user).getUserObject();
            }

            startMeetCall(sessionConfig, userObject, number, callback);
        }
    }

    /**
     * Answers an incoming call, and a null call returns without calling back. A call without a
     * meet id gets a new meet started by the answering side. A call with a meet id has its log set
     * to CONNECTING first, and the meet is joined only after that update succeeds. Both paths end
     * in createCallSession.
     */
    public void joinCall(final Call call, @NonNull final ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }
        LiveMeetManager.getInst().setMeetFlags(true, false);

        final LiveMeetManager.OnMeetJoinCallback joinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "joinCall() success.");
                if (tryCancelCall(callback, null)) return;
                // Used only on the join path; the started-meet path below builds the session from
                // its own start callback.
                createCallSession(call, meetId, callback);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errMsg) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
                if (callback != null) {
                    callback.onError(errorCode, errMsg);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

            }
        };

        if (StringUtils.isEmpty(call.getMeetId())) {// if no meet, create meet for receiver

            if (!ensureCallSessionNull()) {
                // An in-progress session makes this return without calling the callback.
                return;
            }

            MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
            sessionConfig.topic = ApplicationDelegate.getString(R.string._s_Call, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            sessionConfig.isUCCall = true;
            LiveMeetManager.getInst().setMeetFlags(true, false);

            LiveMeetManager.getInst().startMeet(sessionConfig, null, false, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    Log.i(TAG, "joinCall() success.");
                    if (tryCancelCall(callback, null)) return;
                    // Records CONNECTING together with the new meet's id and binder id. The result
                    // is not awaited before the session is built.
                    MeetCallSession.updateCallLogWithNote(call, CallState.CONNECTING, LiveMeetManager.getInst().getMeetId(), LiveMeetManager.getInst().getMeetBinderId(), null);
                    createCallSession(call, meetId, callback);
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    // Audio join here only checks for a cancel, because onMeetStarted already
                    // builds the session.
                    tryCancelCall(callback, null);
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError sessionError) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
                    MeetCallSession.updateCallLog(call, CallState.FAILED, null);
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            });
        } else {
            // AudioJoinCallback marks the log CONNECTED once audio joins, while joinCallback
            // builds the session. Both hold the same callback, so either one can act on a cancel.
            final AudioJoinCallback audioCallback = new AudioJoinCallback(this, callback, call);

            Interactor.Callback<Void> interactorCallback = new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void o) {
                    // Joining waits for the CONNECTING update. If that update fails, the callback
                    // gets the error and no meet is joined.
                    LiveMeetManager.getInst().joinMeet(call.getMeetId(), false, joinCallback, audioCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            };

            MeetCallSession.updateCallLog(call, CallState.CONNECTING, interactorCallback);
        }
    }

    /**
     * Declines the call by setting its log to DECLINED and reports the update result. ringingCall
     * is not touched here; onUserCallLogsUpdated clears it when it sees a DECLINED state.
     */
    public void rejectCall(Call call, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, callback);

        Interactor.Callback<Void> interactorCallback = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void o) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };

        MeetCallSession.updateCallLog(call, CallState.DECLINED, interactorCallback);
    }

    /**
     * Registering a listener starts call tracking: contact search is initialised, and a fresh call
     * log interactor is created with this manager as its callback and subscribed. Passing null
     * stops tracking and clears the session, the ringing call and both caches.
     */
    public void setCallListener(CallsListener listener) {
        this.listener = listener;

        if (listener != null) {
            ContactsSearchApi.getInstance().initialize();
            // Cleaning up the previous interactor first keeps repeated registrations from leaving
            // an older one running.
            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
            }
            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            // The subscription's own callbacks do nothing; this class acts on the created and
            // updated events instead.
            callLogsInteractor.subscribeCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> userCallLogs) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        } else {
            ContactsSearchApi.getInstance().cleanup();
            currentSession = null;
            ringingCall = null;
            meetCalls.clear();
            sipCalls.clear();
            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }
    }

    /**
     * Logs of call type 20 are looked up in or added to meetCalls and collected. Type 10 logs are
     * only cached in sipCalls and never treated as incoming here. Only the first collected call is
     * considered, and it goes to handleIncomingCall when its state is INITIALIZED or RINGING. For
     * example, a batch with a type 10 log followed by a RINGING type 20 log passes the type 20
     * call on.
     */
    @Override
    public void onUserCallLogsCreated(List<UserCallLog> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Call> newCalls = new ArrayList<>();
        for (UserCallLog log : list) {
            if (log == null) {
                continue;
            }
            if (log.getCallType() == 20) {
                Call call = meetCalls.get(log.getCallId());
                if (call == null) {
                    call = new Call(log);
                    meetCalls.put(log.getCallId(), call);
                }
                newCalls.add(call);
            } else if (log.getCallType() == 10) {
                Call call = sipCalls.get(log.getCallId());
                if (call == null) {
                    call = new Call(log);
                    sipCalls.put(log.getCallId(), call);
                }
            }
        }

        if (!newCalls.isEmpty()) {
            Call call = newCalls.get(0);
            Log.i(TAG, "onUserCallLogsCreated: call={}", call);
            if (call != null && (call.getState() == CallState.INITIALIZED || call.getState() == CallState.RINGING)) {
                handleIncomingCall(call);
            }
        }
    }

    /**
     * For each log, the cached Call of either type is found or created and collected. A ringing
     * call that reaches CANCELED, DECLINED, NO_ANSWER, ENDED or FAILED stops ringing. If the call
     * belongs to the current session, its state is applied to the session, the meet is ended when
     * this side hosts it, and the session is dropped once ended. The listener then gets every
     * collected call.
     */
    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Call> updatedCalls = new ArrayList<>();
        for (UserCallLog log : list) {
            if (log == null) {
                continue;
            }
            Call call = null;
            if (log.getCallType() == 20) {
                call = meetCalls.get(log.getCallId());
                if (call == null) {
                    call = new Call(log);
                    meetCalls.put(log.getCallId(), call);
                }
                updatedCalls.add(call);
            } else if (log.getCallType() == 10) {
                call = sipCalls.get(log.getCallId());
                if (call == null) {
                    call = new Call(log);
                    sipCalls.put(log.getCallId(), call);
                }
                updatedCalls.add(call);
            }

            if (call == null) {
                continue;
            }

            CallState state = call.getState();
            if (ringingCall != null && ringingCall.equals(call) &&
                    (state == CallState.CANCELED || state == CallState.DECLINED
                            || state == CallState.NO_ANSWER || state == CallState.ENDED
                            || state == CallState.FAILED)) {
                ringingCall = null;
            }

            // Identifies the call of the current session through the Call that getMeetCall
            // returns.
            boolean lastSession = (currentSession != null && call.equals(currentSession.getMeetCall()));
            Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, lastSession);
            if (lastSession) {
                // Only UC calls forward their state to the session, and only for these four
                // states.
                if (call.isUcCall()) {
                    if (state == CallState.ENDED) {
                        MeetCallSession.updateCallState(call, CallState.ENDED);
                    } else if (state == CallState.DECLINED) {
                        MeetCallSession.updateCallState(call, CallState.DECLINED);
                    } else if (state == CallState.CANCELED) {
                        MeetCallSession.updateCallState(call, CallState.CANCELED);
                    } else if (state == CallState.NO_ANSWER) {
                        MeetCallSession.updateCallState(call, CallState.NO_ANSWER);
                    }
                }

                // Only a host ends the meet here; otherwise the meet is left as it is.
                if (state.isEnded() && LiveMeetManager.getInst().isHost()) {
                    Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
                if (state.isEnded()) {
                    currentSession = null;
                }
            }
        }
        if (listener != null) {
            listener.onCallsUpdated(updatedCalls);
        }
    }

    /**
     * Deleted logs are ignored, and the caches keep their Call objects.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> list) {

    }
}
