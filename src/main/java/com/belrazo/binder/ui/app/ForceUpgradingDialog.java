/*
 * Dialog with update and later buttons for an app upgrade prompt. newInstance stores the upgrade
 * type and an APK name in the arguments, and onCreateView reads the type and wires both buttons to
 * onClick. The hosting context receives the user's choice through OnForceUpgradingListener if it
 * implements that interface, and the listener is dropped on detach. Each click dismisses the
 * dialog before notifying the listener.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.sdk.R;

public class ForceUpgradingDialog extends DialogFragment implements View.OnClickListener {

    private OnForceUpgradingListener listener;
    private int upgradeType = NORMAL_UPGRADE_TYPE;
    public static final int FORCE_UPGRADE_TYPE = 1;
    public static final int NORMAL_UPGRADE_TYPE = 2;
    public static final String UPGRADE_TYPE = "upgrade_type";
    public static final String APK_NAME = "apk_name";

    public static ForceUpgradingDialog newInstance(int type, String apkName) {
        ForceUpgradingDialog dialog = new ForceUpgradingDialog();
        Bundle b = new Bundle();
        b.putInt(UPGRADE_TYPE, type);
        b.putString(APK_NAME, apkName);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, which matches neither type constant, so an
        // update click would then only dismiss.
        upgradeType = getArguments().getInt(UPGRADE_TYPE);
        View view = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button btnUpdate = (Button) view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        Button btnLater = (Button) view.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(this);
        return view;
    }

    public interface OnForceUpgradingListener {
        void onVersionUpgradeNow();

        void onNormalVersionUpgradeNow(String apkUrl);

        void onVersionUpgradeLater();
    }

    public void onAttach(Context context) {
        // A host that does not implement the interface leaves listener null, and clicks then only
        // dismiss.
        if (context instanceof OnForceUpgradingListener) {
            this.listener = (OnForceUpgradingListener) context;
        }

        super.onAttach(context);
    }

    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        super.setStyle(STYLE_NO_TITLE, 16973939);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update) {
            super.dismiss();
            if (this.listener != null) {
                if (upgradeType == FORCE_UPGRADE_TYPE) {
                    this.listener.onVersionUpgradeNow();
                } else if (upgradeType == NORMAL_UPGRADE_TYPE) {
                    // The stored APK name is passed as the apkUrl parameter of the normal-upgrade
                    // callback.
                    this.listener.onNormalVersionUpgradeNow(getArguments().getString(APK_NAME));
                }
            }
        } else if (id == R.id.btn_later) {
            super.dismiss();
            if (this.listener != null) {
                this.listener.onVersionUpgradeLater();
            }
        }
    }
}
