/*
 * A binder chooser used for forwarding, with cell accessories hidden. A picked binder the user
 * cannot write to is only logged. Otherwise the adaptive UI is torn down and the binder, with this
 * fragment's arguments, goes to the presenter when one exists.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

public class ForwardBinderFragment extends SelectBinderFragment {
    public static final String TAG = "forward_binder_fragment";

    @Override
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return false;
    }

    @Override
    protected void onBoardSelected(UserBinder selected) {
        if (!super.canWrite(selected)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        UIDevice.destroyAdaptiveUI(getActivity());
        if (mPresenter != null) {
            mPresenter.onBoardSelected(selected, getArguments());
        }
    }
}
