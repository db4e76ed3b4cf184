package com.belrazo.binder.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.sdk.R;

/**
 * The SDK's activity. Its screen fragment sits in R.id.content_frame and gets the first say on
 * Back.
 */
public class MXActivity extends FragmentActivity {

    /** A fragment that may handle Back itself. */
    public interface IBackPressedListener {
        /**
         * @return true when the fragment handled Back
         */
        boolean onBack();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof IBackPressedListener && ((IBackPressedListener) fragment).onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
