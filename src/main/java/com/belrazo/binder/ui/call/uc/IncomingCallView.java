/*
 * The callbacks a ringing-call screen gives its presenter: a new call state, and a request to
 * close.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk2.meet.model.CallState;

public interface IncomingCallView extends MvpView {

    void onCallStateChanged(CallState state);

    void dismiss();
}
