/*
 * Shows a full-screen ringing screen for one incoming call, passed in the Intent extra
 * "call_item", over the lock screen. On creation it records the call in PBXCallManager as the last
 * ringing call, cancels that call's notification, fills in the name and avatar, and hands the call
 * to an IncomingCallPresenterImpl. The presenter passes state updates back through
 * onCallStateChanged, which closes the screen once the call is settled. The ringtone and the
 * keep-screen-on flag are active only between onResume and onPause. Accepting joins through
 * LiveMeetManager and opens the PBX call screen; declining goes through the presenter.
 */
package com.belrazo.binder.ui.call.uc;

import app.call.session.CallSession;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener, IncomingCallView {
    private static final String TAG = IncomingCallActivity.class.getSimpleName();

    private IncomingCallPresenter presenter;
    private Call call;
    private RoundedImageView avatarView;
    private FancyButton declineButton;
    private FancyButton acceptButton;
    private TextView callerNameView;
    private MediaPlayer ringtonePlayer;

    public static Intent getStartIntent(Context activity, @Nullable Call call) {
        // FLAG_ACTIVITY_NEW_TASK lets this Intent be started from a Context that is not an
        // Activity, such as a service or receiver.
        Intent intent = new Intent(activity, Navigator.getActivity(17));
        // A null call adds no extra, so onCreate reads null and skips the caller name and avatar
        // setup.
        if (null != call) {
            intent.putExtra("call_item", call);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // This activity needs to show even if the screen is off or locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Don't finish this activity when a touch event occurs outside of it.
        setFinishOnTouchOutside(false);

        // This activity displays a UI that's specific to the incoming call.
        setContentView(R.layout.activity_call_ringing);

        // This is null when the Intent was built without a call. The null is stored in
        // PBXCallManager and passed to the presenter as is.
        call = getIntent().getParcelableExtra("call_item");
        // The matching reset to null is done in onDestroy.
        PBXCallManager.getInstance().setLastRingCall(call);
        // The long call id is narrowed to int for the notification id, which keeps only its low 32
        // bits.
        cancelRingNotification();

        // Looping keeps the ringtone going until onPause pauses it or onDestroy releases it;
        // playback itself starts in onResume.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);

        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        TextView statusView = (TextView) findViewById(R.id.tv_status);
        declineButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        declineButton.setOnClickListener(this);
        acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        acceptButton.setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        TextView acceptView = (TextView) findViewById(R.id.tv_decline);

        if (call != null) {
            String name = call.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                callerNameView.setText(name);
            } else {
                callerNameView.setText(R.string.Unknown);
            }

            // The default image is set first so a picture shows while the fetch runs, and it stays
            // if onError fires, since onError only logs.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            // The callback may arrive after the activity has gone; it writes to the avatarView
            // field captured here.
            call.fetchPeerAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String avatarUrl) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    MXImageLoader.loadAvatar2x(avatarView, avatarUrl);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }

        // initialize registers the presenter on the EventBus before onViewCreate attaches this
        // view. Updates that arrive in between are dropped, because the presenter's view is still
        // null.
        presenter = new IncomingCallPresenterImpl();
        presenter.initialize(call);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A call that ended while this screen was being created or sat in the background closes it
        // at once. A null call or a null state leaves it open.
        if (call != null) {
            CallState state = call.getState();
            Log.i(TAG, "onStart: state={}", state);
            if (state != null) {
                if (state.isEnded())
                    finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is held on, and the ringtone resumed from where it paused, only while this
        // activity is in the foreground.
        keepScreenOn();
        if (ringtonePlayer != null) {
            if (!ringtonePlayer.isPlaying())
                ringtonePlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        allowScreenOff();
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying())
                ringtonePlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The last ringing call is cleared first. The presenter then drops its view reference
        // before it unregisters from the EventBus.
        PBXCallManager.getInstance().setLastRingCall(null);
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        if (ringtonePlayer != null) {
            // Nulling the player after release stops the null-checked lifecycle methods from
            // touching a released player.
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroy();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void cancelRingNotification() {
        if (call != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel((int) call.getId());
        }
    }

    /**
     * These progress and error hooks are left empty, so the presenter's calls to them have no
     * visible effect here.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errMsg) {

    }

    private void acceptCall() {
        // A non-null message means the join is not allowed; it is shown as a toast and the call
        // stays ringing.
        String errMsg = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (errMsg != null) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        LiveMeetManager.getInst().joinPBXCall(call, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                // The session is stored in PBXCallManager so that PBXCallFragment.onCreate can
                // read it back through getCallSession. A failed join just closes this screen with
                // no message.
                PBXCallManager.getInstance().setCallSession(callSession);
                Navigator.navigateToPBXCall(IncomingCallActivity.this, call, null);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                finish();
            }
        });
    }

    private void declineCall() {
        // Nothing here closes the screen. It closes later through onCallStateChanged, or through
        // dismiss if the reject fails.
        if (presenter != null)
            presenter.declineCall();
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // button2 is accept and the other floating button is decline; any other view id is
        // ignored.
        if (viewId == R.id.dialpad_floating_action_button2) {
            acceptCall();
        } else if (viewId == R.id.dialpad_floating_action_button) {
            declineCall();
        }
    }

    @Override
    public void onCallStateChanged(CallState state) {
        Log.i(TAG, "onCallStateChanged: status={}", state);
        // CONNECTING and CONNECTED close the ringing screen as well as the end states, because the
        // call is no longer waiting to be answered. States not listed, such as RINGING, keep it
        // open.
        if (state == CallState.ENDED || state == CallState.FAILED
                || state == CallState.CONNECTED || state == CallState.CONNECTING
                || state == CallState.DECLINED || state == CallState.NO_ANSWER
                || state == CallState.CANCELED) {
            finish();
        }
    }

}
