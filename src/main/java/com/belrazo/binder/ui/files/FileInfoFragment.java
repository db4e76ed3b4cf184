/*
 * Builds a read-only info screen in code: the file is unwrapped from the arguments, and each fact
 * about it becomes one text line in a padded vertical layout. The bar has a title and a Close
 * button, which onClick turns into closing the screen.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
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
 * Shows what a file is: its name, type, pages, when it was added and who uploaded it. Reads the
 * file from the argument "vo" (a BinderFileVO).
 */
public class FileInfoFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built in code, with 16 dp of padding converted to pixels for this device.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = UIDevice.dip2px(getContext(), 16);
        root.setPadding(padding, padding, padding, padding);
        // Without arguments, vo is null and only the empty padded layout is shown.
        BinderFileVO vo = getArguments() == null ? null : (BinderFileVO) Parcels.unwrap(getArguments().getParcelable("vo"));
        if (vo != null) {
            // A signature file is rebuilt as a SignatureFile and any other file as a plain
            // BinderFile.
            BinderFile file = vo.isSignFile() ? vo.toSignatureFile() : vo.toBinderFile();
            addLine(root, getString(R.string.File_Name) + ": " + file.getName());
            // This line is skipped for a null or empty extension and is shown in upper case, so
            // pdf reads PDF.
            if (!TextUtils.isEmpty(file.getExtension())) {
                addLine(root, getString(R.string.File_Type) + ": " + file.getExtension().toUpperCase());
            }
            addLine(root, getString(R.string._Pages, file.getPageCount()));
            addLine(root, getString(R.string.Modified, AndroidUtils.formatFileModifiedTimeAddYear(getContext(), file.getCreatedTime())));
            BinderResource resource = file.getOriginalResource();
            // The uploader line is left out unless both the original resource and its creator
            // exist.
            if (resource != null && resource.getCreator() != null) {
                addLine(root, getString(R.string.Uploaded_by_, UserNameUtil.getActorFullName(resource.getCreator())));
            }
        }
        mRootView = root;
        return root;
    }

    /**
     * Each call appends at the end, so the order of calls in onCreateView is the order on screen.
     */
    private void addLine(LinearLayout root, String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        root.addView(line);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.File_Info);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button, shown as Close, ends the screen.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
