package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.sdk.R;

/**
 * The label of a finished transaction's status, red when it was canceled and grey when it expired.
 */
public class TransactionStatusView2 extends AppCompatTextView {

    private final ColorStateList normalColors = getTextColors();

    public TransactionStatusView2(Context context) {
        super(context);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the status in the normal colour; a style set after it recolours it.
     */
    public void setStatus(String status) {
        setText(status);
        setTextColor(normalColors);
    }

    public void setCanceledStyle() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.mxColorDanger));
    }

    public void setExpiredStyle() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.mxGrey60));
    }
}
