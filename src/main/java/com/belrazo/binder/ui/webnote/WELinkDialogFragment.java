package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.sdk.R;

public class WELinkDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText urlEditText;
    private EditText titleEditText;

    /**
     * Create a new instance of WELinkDialogFragment that inserts the link
     * into the given editor.
     */
    public static WELinkDialogFragment newInstance(WEditorFragment editorFragment) {
        WELinkDialogFragment f = new WELinkDialogFragment();
        // The target fragment is how onClick later reaches the editor's insertLink.
        f.setTargetFragment(editorFragment, 0);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.insert_link));
        View view = inflater.inflate(R.layout.fragment_we_link_dialog,container);

        urlEditText = (EditText) view.findViewById(R.id.cw_et_link_url);
        urlEditText.setHint(getString(R.string.URL) + "(" + getString(R.string.Required) + ")");
        titleEditText = (EditText) view.findViewById(R.id.cw_et_link_title);
        Button cancelButton = (Button) view.findViewById(R.id.cw_btn_cancel);
        final Button insertButton = (Button) view.findViewById(R.id.cw_btn_insert);
        // Starts disabled because the URL field is empty when the view is created.
        insertButton.setEnabled(false);
        cancelButton.setOnClickListener(this);
        insertButton.setOnClickListener(this);

        urlEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trim check catches whitespace-only input, which TextUtils.isEmpty alone
                // would accept.
                if (TextUtils.isEmpty(s) || s.toString().trim().length() <= 0) {
                    insertButton.setEnabled(false);
                } else {
                    insertButton.setEnabled(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        String url = urlEditText.getText().toString();
        if (!url.trim().toLowerCase().startsWith("http")) {
            url = "http://" + url.trim();
        }
        // Cancel also reaches this point; it skips the insert but still dismisses.
        if (v.getId() == R.id.cw_btn_insert) {
            ((WEditorFragment) getTargetFragment()).insertLink(url, TextUtils.htmlEncode(titleEditText.getText().toString()));
        }
        dismiss();
    }


}
