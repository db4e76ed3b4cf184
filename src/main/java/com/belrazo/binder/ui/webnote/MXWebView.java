/*
 * A WebView that always reports itself as a text editor and keeps the input connection it gives
 * the keyboard in a public field, so other code can send input through it. The constructors only
 * pass through to WebView.
 */
package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class MXWebView extends WebView {

    /**
     * Null until the system first asks for an input connection; each new request replaces it.
     */
    public BaseInputConnection inputConnection;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The cast expects the WebView's connection to be a BaseInputConnection.
        inputConnection = (BaseInputConnection) super
                .onCreateInputConnection(outAttrs);
        return inputConnection;
    }
    
    public boolean onCheckIsTextEditor() {
        return true;
    }

    public MXWebView(Context context) {
        super(context);
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
}
