/*
 * Builds a single-field screen for a decline reason and hands the outcome back through the
 * adaptive UI result. Done returns RESULT_OK with the typed text, and Cancel returns
 * RESULT_CANCELED with no data, so the caller must check the result code before reading the extra.
 */
package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * Asks why the user declines to sign (the file is the argument "KEY_SIGN_FILE") and gives the
 * reason back to the screen that asked, as the result's extra "KEY_DECLINE_REASON".
 */
public class DeclineSignReasonFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    private EditText reasonText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        reasonText = new EditText(getContext());
        // A view id lets Android save and restore the typed text when the screen is recreated.
        reasonText.setId(R.id.editText);
        mRootView = reasonText;
        return reasonText;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Declined_to_sign);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The bar sets the right button as Done and the left as Cancel; any other click does
        // nothing.
        if (v.getId() == R.id.btn_right_text) {
            Intent data = new Intent();
            // The text is sent as typed, so an empty field gives an empty string rather than no
            // extra.
            data.putExtra("KEY_DECLINE_REASON", reasonText.getText().toString());
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
