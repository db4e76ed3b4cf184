/*
 * Fragment for the clip preview that handles the share button itself and passes every other click
 * to the base fragment.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.view.View;

import com.belrazo.sdk.R;

public class SaveClipFragment extends AbsClipPreviewFragment {

    /**
     * Asks the presenter, when one is set, to share the clip info with the binder folder.
     */
    private void deleteClipFile() {
        if (mPresenter != null) {
            mPresenter.share(mClipInfo, mBinderFolder);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_share_button) {
            deleteClipFile();
        } else {
            super.onClick(v);
        }
    }
}
