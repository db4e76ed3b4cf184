package com.belrazo.binder.ui.clip;

import android.content.Context;

/**
 * The clip client of Android 5 and later, recording the pager in the app's own window.
 */
public class BelrazoClipClientImplForL extends BelrazoClipClient {

    public BelrazoClipClientImplForL(Context context) {
    }
}
