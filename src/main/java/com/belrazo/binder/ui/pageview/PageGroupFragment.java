/*
 * Shows one file's pages as a three-column grid of previews, built from two Parceler-wrapped
 * arguments, and opens a page when its preview is tapped. The binder is rebuilt in onCreateView
 * and kept in a field because the click handler needs it later. Opening a page also finishes the
 * current activity, and selection events are ignored.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import org.parceler.Parcels;

/**
 * The pages of a file ("vo", of the binder "BinderObjectVO") as a grid; a tap opens the page.
 */
public class PageGroupFragment extends Fragment implements MultiPagesAdapter.OnPreviewClickListener {
    private BinderObject binder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are required: getArguments() and the unwrapped values are used without
        // null checks, so a fragment created without them fails here or on the next lines.
        BinderFileVO fileVO = Parcels.unwrap(getArguments().getParcelable("vo"));
        BinderObjectVO binderVO = Parcels.unwrap(getArguments().getParcelable("BinderObjectVO"));
        binder = binderVO.toBinderObject();
        // A sign file is converted with toSignatureFile and any other file with toBinderFile; in
        // both cases only the pages of the result are used.
        BinderFile file = fileVO.isSignFile() ? fileVO.toSignatureFile() : fileVO.toBinderFile();
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        MultiPagesAdapter adapter = new MultiPagesAdapter(file.getPages());
        adapter.setOnPreviewClickListener(this);
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void onPreviewClick(BinderPage page) {
        Navigator.navigateToPageView(getActivity(), binder, page);
        // Finishing the activity after navigating means back does not return to this grid.
        getActivity().finish();
    }

    @Override
    public void onPreviewSelected(BinderPage page, boolean isSelected) {
    }
}
