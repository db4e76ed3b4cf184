/*
 * Shows the closing screen once a document has been sent. It inflates the send layout and titles
 * the action bar with the sent message. Its finish button closes the adaptive UI around the host
 * activity.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class SignSendFragment extends MXFragment implements SimpleBarConfigurationFactory {

    private BrandingBgButton finishButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in the inherited mRootView because onViewCreated looks up the finish
        // button there, not in its view argument.
        mRootView = inflater.inflate(R.layout.sign_field_send, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        finishButton = (BrandingBgButton) mRootView.findViewById(R.id.send_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity goes straight to destroyAdaptiveUI with no result set first,
                // unlike gotoSign on the signing screen.
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean bIconMode) {
        // configure only sets the title, so bIconMode has no effect here.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Document_Sent);

            }
        };
    }
}
