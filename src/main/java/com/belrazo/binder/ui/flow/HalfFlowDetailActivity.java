/*
 * Shows flow details as a stack activity with a blank area that closes it when tapped. On Android
 * 8.0 (API 26) only, it reports auto-rotation from isAutoRotate. On each resume it calls
 * AndroidUtils.lockRotationUtils with true, asking once for the write-settings permission if that
 * is missing, and onStop calls the same helper with false. The flags coordinate that cycle:
 * onActivityResult marks a return from the settings screen so the next resume skips the check. A
 * permission still missing at a later check closes the activity.
 */
package com.belrazo.binder.ui.flow;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public class HalfFlowDetailActivity extends MXStackActivity {

    private View blankSpaceView;

    /**
     * Cleared when auto-rotate is already off and this activity did not lock it, so onStop leaves
     * the system setting alone.
     */
    private boolean restoreRotationOnStop = true;
    private boolean returningFromSettings = false;
    private boolean writeSettingsRequested = false;
    private boolean rotationLockedByActivity = false;

    @Override
    protected boolean isAutoRotate() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) return true;

        return super.isAutoRotate();
    }

    private void handleRotationLock() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            boolean autoRotateOn = AndroidUtils.isRotationOn(this);
            if (autoRotateOn) {
                // Without write-settings permission, the system settings page for this package
                // opens once with request code 1000. If permission is still missing at a later
                // check, the activity finishes.
                if (!Settings.System.canWrite(this)) {
                    if (!writeSettingsRequested) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1000);
                        writeSettingsRequested = true;
                    } else {
                        finish();
                    }
                } else {
                    AndroidUtils.lockRotationUtils(this, true);
                    rotationLockedByActivity = true;
                }
            } else if (!rotationLockedByActivity) {
                restoreRotationOnStop = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blankSpaceView = findViewById(R.id.blank_space);
        blankSpaceView.setVisibility(View.VISIBLE);
        blankSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips exactly one check after returning from the settings screen, then clears the flag.
        if (!returningFromSettings) {
            handleRotationLock();
        }
        returningFromSettings = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returningFromSettings = true;
    }

    @Override
    protected void onStop() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (Settings.System.canWrite(this) && restoreRotationOnStop) {
                AndroidUtils.lockRotationUtils(this, false);
                rotationLockedByActivity = false;
            }
        }
        super.onStop();
    }
}
