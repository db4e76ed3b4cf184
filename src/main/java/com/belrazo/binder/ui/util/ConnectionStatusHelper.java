/*
 * Translates the SDK's connection state changes into integer codes for an Interactor callback.
 * registerConnectionStatusCallback builds a listener and adds it to the SDK instance obtained at
 * construction. cleanup removes that listener. Each registration replaces the stored reference, so
 * cleanup removes only the most recently registered listener.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

public class ConnectionStatusHelper {
    private final MxBinderSdk sdk;
    private MxBinderSdk.OnConnectionStateListener connectionStateListener;


    public ConnectionStatusHelper() {
        sdk = SdkFactory.getBinderSdk();
    }

    /**
     * Only the state is mapped; the error reason and error type are ignored. CONNECTING and
     * RECONNECTING both report 3. A null callback is accepted and simply receives no reports.
     */
    public void registerConnectionStatusCallback(final Interactor.Callback<Integer> callback) {

        this.connectionStateListener = new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState,
                                                 MxBinderSdk.ConnectionErrorReason connectionErrorReason,
                                                 MxBinderSdk.ConnectionErrorType connectionErrorType) {
                // reported codes: 0 none, 1 connected, 2 disconnected, 3 connecting
                switch (connectionState) {
                    case CONNECTED: {
                        if (callback != null) {
                            callback.onCompleted(1);
                        }
                        break;
                    }
                    case DISCONNECTED: {
                        if (callback != null) {
                            callback.onCompleted(2);
                        }
                        break;
                    }
                    case CONNECTING:
                    case RECONNECTING: {
                        if (callback != null) {
                            callback.onCompleted(3);
                        }
                        break;
                    }
                    case NONE: {
                        if (callback != null) {
                            callback.onCompleted(0);
                        }
                        break;
                    }
                }
            }
        };
        sdk.addConnectionStateListener(this.connectionStateListener);
    }

    /**
     * Clearing the field makes later calls do nothing until a new callback is registered.
     */
    public void cleanup() {
        if (connectionStateListener != null) {
            sdk.removeConnectionStateListener(connectionStateListener);
            connectionStateListener = null;
        }
    }
}
