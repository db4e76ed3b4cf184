/*
 * Connects the ringing screen to call events for one call. initialize stores the call and
 * registers on the EventBus, and cleanup unregisters. Between onViewCreate and onViewDestroy,
 * UPDATE events for an equal call are forwarded to the view as state changes. declineCall rejects
 * the call through CallManager.
 */
package com.belrazo.binder.ui.call.uc;

import app.call.controller.CallManager;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomingCallPresenterImpl implements IncomingCallPresenter {
    private static final String TAG = IncomingCallPresenterImpl.class.getSimpleName();
    private IncomingCallView view;
    private Call call;

    @Override
    public void initialize(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs this on the Android main thread, so the view can update its UI directly.
     * Event types other than UPDATE are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        PBXCallManager.CallEventType eventType = event.getEventType();
        if (eventType == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");
            // Events for other calls are filtered out with equals, and nothing is forwarded while
            // no view is attached.
            if (view != null && event.getCall().equals(call)) {
                view.onCallStateChanged(event.getCall().getState());
            }
        }
    }

    @Override
    public void onViewCreate(IncomingCallView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void declineCall() {
        // A successful reject only logs; the screen closes when the resulting state update
        // arrives. On error the view is dismissed directly, because no such update can be relied
        // on.
        CallManager.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                if (view != null) view.dismiss();
            }
        });
    }
}
