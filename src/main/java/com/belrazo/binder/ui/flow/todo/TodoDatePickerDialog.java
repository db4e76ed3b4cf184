/*
 * Extends the library date picker dialog. Only when the arguments carry showCustomButton = true
 * does it insert an extra button into the view the library built. Pressing that button reports the
 * dialog's tag to the listener, so one listener can serve several pickers, and then dismisses the
 * dialog. With no listener set, the press only dismisses.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * The date picker of a to-do's due date and reminder. With the argument "showCustomButton" it
 * also offers Remove, which closes it and tells the listener with the dialog's tag.
 */
public class TodoDatePickerDialog extends DatePickerDialog {

    public interface OnCustomButtonListener {
        void onCustomButtonClick(String tag, View v);
    }

    private OnCustomButtonListener customButtonListener;

    public void setOnCustomButtonListener(OnCustomButtonListener listener) {
        customButtonListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments count the same as false, so no extra button is added.
        if (getArguments() != null && getArguments().getBoolean("showCustomButton")) {
            // The button is inserted at index 0 of the library's done_background container, ahead
            // of the views already there.
            Button remove = new Button(getActivity());
            remove.setText(R.string.Remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customButtonListener != null) {
                        customButtonListener.onCustomButtonClick(getTag(), v);
                    }
                    dismiss();
                }
            });
            ((ViewGroup) view.findViewById(R.id.done_background)).addView(remove, 0);
        }
        return view;
    }
}
