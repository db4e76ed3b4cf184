/*
 * Sets the text to the branding colour once, in each constructor; it does not repaint on attach,
 * so it keeps the colour current when it was built.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A text view whose text is in the branding colour.
 */
public class BrandingTextView extends AppCompatTextView {

    public BrandingTextView(Context context) {
        super(context);
        setTextColor(OrgBranding.getInstance().getBrandingColor());
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(OrgBranding.getInstance().getBrandingColor());
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(OrgBranding.getInstance().getBrandingColor());
    }
}
