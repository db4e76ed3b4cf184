/*
 * Screen that shows a binder's email address taken from its arguments, with buttons to add it to
 * the device contacts or copy it to the clipboard. It also supplies its action bar setup, and one
 * onClick handler serves the two body buttons and the left and right text buttons, telling them
 * apart by view id.
 */
package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BinderEmailFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    public static final String ARG_BINDER_EMAIL = "binder_email";

    /**
     * Never returns null: with no arguments, a missing key or a null value the result is "".
     */
    private String getBinderEmail() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString(ARG_BINDER_EMAIL, "");
    }

    private void addToContacts() {
        // INSERT_OR_EDIT with the contact item type lets the user pick a new or an existing
        // contact; the work email extras are added only when an address exists, so an empty one
        // opens a blank editor.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        String email = getBinderEmail();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No app on the device handles the intent, so the user sees a failure toast instead of
            // a crash.
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the inherited root view field as well as returned.
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv_binder_email = (TextView) view.findViewById(R.id.tv_binder_email);
        tv_binder_email.setText(getBinderEmail());

        Button button_add_contacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        button_add_contacts.setOnClickListener(this);

        Button button_copy = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        button_copy.setOnClickListener(this);
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Email);
                if (!isRoot) {
                    actionBarView.showDefaultBackButton(R.string.Back);
                } else {
                    actionBarView.hideLeftButton();
                }
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();

        } else if (id == R.id.btn_copy_to_clipboard) {
            // Copies whatever getBinderEmail returns, even an empty string, and always reports
            // success.
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), getBinderEmail());
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);

        } else if (id == R.id.btn_left_text) {
            // Left text button leaves this screen only, while the right one below tears down the
            // adaptive UI.
            UIDevice.popFragment(getActivity());

        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
