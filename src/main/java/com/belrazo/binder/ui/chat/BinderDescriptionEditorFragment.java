/*
 * Dialog for editing a binder description. newInstance puts the starting text in the fragment
 * arguments; onCreateDialog reads it into a six-line text field and, on Done, passes the edited
 * text to the presenter given through setChatPresenter. Both buttons hide the soft keyboard.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BinderDescriptionEditorFragment extends DialogFragment {
    public static final String ARG_DESCRIPTION = "description";

    /**
     * Kept only as a field, not in the arguments; while it is null, Done just hides the keyboard
     * and the edit is dropped.
     */
    private ChatPresenter presenter;

    public static BinderDescriptionEditorFragment newInstance(String description) {
        BinderDescriptionEditorFragment fragment = new BinderDescriptionEditorFragment();

        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);

        builder.setTitle(R.string.Edit);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        editText.setMinLines(6);
        // A missing argument gives "", so setText and the length check below still work.
        String description = getArguments().getString(ARG_DESCRIPTION, "");

        editText.setText(description);
        if (!TextUtils.isEmpty(description)) {
            // Puts the cursor after the last character, for example at position 5 for "Notes".
            editText.setSelection(description.length());
        }

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (presenter != null) {
                    // Sent as typed, with no trimming, so an empty description is passed on too.
                    presenter.updateDescription(editText.getText().toString());
                }
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });

        return builder.create();
    }

    public void setChatPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }
}
