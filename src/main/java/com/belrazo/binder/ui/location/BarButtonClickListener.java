/*
 * Turns taps on the location action bar into actions: the left text button closes the fragment's
 * activity through the adaptive UI helper, and the right text button starts the fragment's send
 * path, which asks for a map snapshot.
 */
package com.belrazo.binder.ui.location;

import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

class BarButtonClickListener implements View.OnClickListener {
    final LocationBarConfiguration configuration;

    BarButtonClickListener(LocationBarConfiguration configuration) {
        this.configuration = configuration;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(configuration.fragment.getActivity());
        } else if (id == R.id.btn_right_text) {
            configuration.fragment.onSendClicked();
        }
    }
}
