package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.AbsPagerFragment;

/**
 * One entry of the page viewer (a page, or a file by its first page) in its page container. It
 * keeps the page's editing state: annotating with a tool, colour and stroke width; placing or
 * filling sign fields with the selected field. Taps on the page go to the pager fragment.
 */
public class PageFragment extends Fragment {
    private static final String ARG_OBJECT_ID = "objectId";
    private static final String ARG_ITEM_ID = "itemId";

    private EntityBase page;
    private PageContainer container;
    private boolean editing;
    private ShapeDrawStyle tool;
    private int color;
    private int strokeWidth;
    private boolean assigningFields;
    private boolean signing;
    private boolean positionCommentEnabled;
    private String selectedElementId;

    public static PageFragment newInstance(EntityBase page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OBJECT_ID, page.getObjectId());
        args.putString(ARG_ITEM_ID, page.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = EntityBase.of(getArguments().getString(ARG_OBJECT_ID), getArguments().getString(ARG_ITEM_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        BinderPage shown = page instanceof BinderFile ? ((BinderFile) page).getFirstPage() : (BinderPage) page;
        container = new ImagePageContainer(inflater.getContext(), shown);
        container.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (getParentFragment() instanceof AbsPagerFragment) {
                    ((AbsPagerFragment) getParentFragment()).onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (getParentFragment() instanceof AbsPagerFragment) {
                    ((AbsPagerFragment) getParentFragment()).onLongTapConfirmed(e);
                }
            }
        });
        container.onCreate(savedInstanceState);
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();
        container.onResume();
    }

    @Override
    public void onPause() {
        container.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        container.onDestroy();
        super.onDestroyView();
    }

    public EntityBase getPage() {
        return page;
    }

    public Object getPageContainer() {
        return container;
    }

    public void startEdit() {
        editing = true;
    }

    /** @param save whether the annotations drawn are kept */
    public void doneEdit(boolean save) {
        editing = false;
        tool = null;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setAnnotationTool(ShapeDrawStyle tool) {
        this.tool = tool;
    }

    public ShapeDrawStyle getCurrentAnnotationTool() {
        return tool;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void startAssignFields() {
        assigningFields = true;
    }

    public void doneAssignFields() {
        assigningFields = false;
        selectedElementId = null;
    }

    public void startSign(boolean mine) {
        signing = true;
    }

    public void doneSign() {
        signing = false;
        selectedElementId = null;
    }

    public void donePreviewBeforeSign() {
        selectedElementId = null;
    }

    public boolean isElementSelected() {
        return selectedElementId != null;
    }

    public String getCurrentElementId() {
        return selectedElementId;
    }

    public void selectElementById(String elementId) {
        selectedElementId = elementId;
    }

    public void doneSelectedElement() {
        selectedElementId = null;
    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        doneSelectedElement();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Back to the page's own scale. */
    public void resetSuppMatrix() {
        if (container != null) {
            container.setScaleX(1f);
            container.setScaleY(1f);
        }
    }

    public void invalidateSvgLayer() {
        if (container != null) {
            container.invalidate();
        }
    }

    public void notifyFileUpdated(BinderFile file) {
        if (container != null) {
            container.invalidate();
        }
    }

    public void showOriginalImage() {
        invalidateSvgLayer();
    }

    public void setPositionCommentEnable(boolean enabled) {
        positionCommentEnabled = enabled;
    }
}
