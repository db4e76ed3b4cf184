/*
 * Builds one text line per signee, in the order getOrderedSignees gives, inside a padded vertical
 * layout. Each line joins the signee's full name and a status label, plus a time and possibly a
 * reason for signed or declined signees. The bar's Close button ends the screen through onClick.
 */
package com.belrazo.binder.ui.files.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * The sign activities of a signature file (the argument "BinderFileVO"): each signee in signing
 * order, with where they are, when they signed or declined, and why they declined.
 */
public class SignStatusFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    /**
     * A signee's status is used as the index into this array, so it must lie in 0 to 5. Status 3
     * reads DECLINED and 4 reads Signed, which the checks below rely on.
     */
    private static final int[] STATUS_LABELS = {R.string.VOID, R.string.WAITING_TO_SIGN, R.string.SIGNING,
            R.string.DECLINED, R.string.Signed, R.string.CANCELED};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = UIDevice.dip2px(getContext(), 16);
        root.setPadding(padding, padding, padding, padding);
        // Requires arguments holding a wrapped file under the key BinderFileVO.
        BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
        SignatureFile file = vo.toSignatureFile();
        for (BinderSignee signee : file.getOrderedSignees()) {
            // The actor is cast to UserObject to get a full name, so every signee's actor must be
            // one.
            StringBuilder line = new StringBuilder(UserNameUtil.getActorFullName((UserObject) signee.getActor()));
            line.append(": ").append(getString(STATUS_LABELS[signee.getStatus()]));
            // Only declined (3) and signed (4) signees show when that happened, from their updated
            // time as a relative timestamp.
            if (signee.getStatus() == 3 || signee.getStatus() == 4) {
                line.append(" ").append(AndroidUtils.formatRelativeTimeStampString(getContext(), signee.getUpdatedTime()));
            }
            // A decline reason is appended in quotes only when present; for example, a reason of
            // too late adds "too late" after the time.
            if (signee.getStatus() == 3 && !TextUtils.isEmpty(signee.getDeclineReason())) {
                line.append(" \"").append(signee.getDeclineReason()).append("\"");
            }
            TextView row = new TextView(getContext());
            row.setText(line);
            root.addView(row);
        }
        mRootView = root;
        return root;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Sign_Activities);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
