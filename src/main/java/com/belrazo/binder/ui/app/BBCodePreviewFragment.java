/*
 * Shows a preview in a WebView built from two optional fragment arguments. When the view is
 * created, a non-empty "bbcode" argument is loaded directly as HTML text. Otherwise a non-empty
 * "img_url" argument is loaded as a URL, and with neither the WebView stays blank. The action bar
 * configuration labels the right button Close, and a click whose view id is btn_right_text calls
 * UIDevice.destroyAdaptiveUI on the hosting activity.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BBCodePreviewFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    private WebView webView;

    /**
     * Returns null when the fragment has no arguments Bundle or no "bbcode" entry; onViewCreated
     * treats null and empty alike through TextUtils.isEmpty.
     */
    private String getBbCode() {
        if (getArguments() == null)
            return null;
        return getArguments().getString("bbcode");
    }

    private String getImageUrl() {
        if (getArguments() == null)
            return null;
        return getArguments().getString("img_url");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Zoom and the WebView's built-in zoom controls are switched on before any content is
        // loaded.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        String bbcode = getBbCode();
        if (!TextUtils.isEmpty(bbcode)) {
            // With a null base URL the string is rendered as inline HTML, so relative links or
            // images inside it have no base to resolve against.
            webView.loadDataWithBaseURL(null, bbcode, "text/html", "utf-8", null);
        } else if(!TextUtils.isEmpty(getImageUrl())){
            // Reached only when bbcode is null or empty, so bbcode wins when both arguments are
            // set.
            webView.loadUrl(getImageUrl());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
