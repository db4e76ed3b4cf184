/*
 * Full-screen, auto-rotating host for the web note editor that guards the back button against
 * losing edits. onBackPressed locks rotation and syncs the fragment tagged "WEditorFragment". When
 * the fragment is dirty, it shows a confirm dialog and returns with rotation still locked. The
 * dialog's positive and negative handlers, matched by the dialog tag, either finish going back or
 * just unlock rotation.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class WebNoteActivity extends MXStackActivity {
    private final static String LOG_TAG = WebNoteActivity.class.getSimpleName();

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Rotation stays locked until one of the unlock calls below, in this method or in a dialog
        // handler, releases it.
        AndroidUtils.lockScreenRotation(true, this);
        WEditorFragment webNoteFragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (webNoteFragment != null) {
            //update modified content first
            webNoteFragment.updateModelSync();
            //check for unsaved changes
            if (webNoteFragment.isDirty) {
                // Rotation remains locked while the dialog is up; a dialog handler must unlock it.
                Log.d(LOG_TAG, "The editor is dirty.");
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setMessage(ApplicationDelegate.getString(R.string.discard_changes_confirm));
                builder.setPositiveButton(R.string.YES, this);
                builder.setNegativeButton(R.string.Cancel, this);
                super.showDialog(builder.create(), "discard_changes_confirm");
                return;
            } else {
                webNoteFragment.discardChanges();
            }
        }
        AndroidUtils.lockScreenRotation(false, this);
        superOnBackPressed();
    }

    /**
     * Runs the base back handling directly, bypassing the dirty check in onBackPressed.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        if ("discard_changes_confirm".equals(fragment.getTag())) {
            // Base back handling runs first, then rotation is unlocked and the fragment, if still
            // found by tag, has its changes discarded.
            superOnBackPressed();
            AndroidUtils.lockScreenRotation(false, this);
            //discard the pending changes
            WEditorFragment webNoteFragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
            if (webNoteFragment != null) {
                webNoteFragment.discardChanges();
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment fragment) {
        if ("discard_changes_confirm".equals(fragment.getTag())) {
            // Cancel only releases the rotation lock; the editor and its unsaved changes stay as
            // they were.
            AndroidUtils.lockScreenRotation(false, this);
        }
    }
}
