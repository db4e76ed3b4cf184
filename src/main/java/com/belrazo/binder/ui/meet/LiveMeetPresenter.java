package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;

/**
 * Drives a call screen: shows the call's states and ends the call or sends its DTMF digits.
 */
public interface LiveMeetPresenter extends MvpPresenter<AbsMeetFragment, Object> {

    /** Hangs up; the screen then hears onPostQuitMeet. */
    void endCall();

    /** Sends the digits to the phone side of the call. */
    void sendDtmfCode(String digits);
}
