/*
 * Lists CellMenuRowItem rows whose own type value picks the cell shape: top, bottom, header,
 * standalone or normal. newView builds each shape through CellMenuRowAdapter's factory methods.
 * bindView either fills the header title or binds the Holder those factories stored in the view's
 * tag. The dialogView flag is passed along to each non-header bind.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class CellMenuPreferenceAdapter extends FilterableArrayAdapter<CellMenuRowItem> {

    public final static int VIEW_TYPE_NULL = -1;
    public final static int VIEW_TYPE_TOP = 0;
    public final static int VIEW_TYPE_BOTTOM = 1;
    public final static int VIEW_TYPE_NORMAL = 2;
    public final static int VIEW_TYPE_HEADER = 3;
    public final static int VIEW_TYPE_STANDALONE = 4;
    /**
     * Types other than top, bottom, header and standalone, this one included, fall through to the
     * normal view in newView.
     */
    public final static int VIEW_TYPE_CUSTOMIZE = 5;

    private boolean dialogView = false;

    public CellMenuPreferenceAdapter(Context context) {
        super(context);
    }

    private View createTopView(Context context, CellMenuRowItem row) {
        return CellMenuRowAdapter.newTopView(context);
    }

    private View createBottomView(Context context, CellMenuRowItem row) {
        return CellMenuRowAdapter.newBottomView(context);
    }

    /**
     * Decorated rows get horizontal cell padding; undecorated rows get zero padding and no
     * background.
     */
    private View createNormalView(Context context, CellMenuRowItem row) {

        View view = null;
        if (row.isDecorated()) {
            view = CellMenuRowAdapter.newView(context);
        } else {
            view = CellMenuRowAdapter.newOriginalView(context);
        }

        return view;
    }

    protected View getStandaloneView(Context context, CellMenuRowItem row) {
        return CellMenuRowAdapter.newStandaloneView(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Header views carry no Holder tag, so they must take the header path instead of the tag
        // cast.
        if (getItemViewType(position) != VIEW_TYPE_HEADER) {
            CellMenuRowAdapter.Holder holder = (CellMenuRowAdapter.Holder) view.getTag();
            CellMenuRowAdapter.bindView(view, holder, getItem(position), this.dialogView);
        } else {
            CellMenuRowAdapter.binderHeaderView(view, getItem(position));
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case VIEW_TYPE_TOP:
                view = createTopView(context, getItem(position));
                break;

            case VIEW_TYPE_BOTTOM:
                view = createBottomView(context, getItem(position));
                break;

            case VIEW_TYPE_HEADER:
                view = CellMenuRowAdapter.newHeaderView(context);
                break;

            case VIEW_TYPE_STANDALONE:
                view = getStandaloneView(context, getItem(position));
                break;

            case VIEW_TYPE_NORMAL:

            default:
                view = createNormalView(context, getItem(position));
                break;

        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        CellMenuRowItem row = getItem(position);
        // The type comes straight from the row. Android adapters expect view types from 0 to
        // getViewTypeCount() - 1, which here is 0 to 5, and VIEW_TYPE_NULL (-1) lies outside that
        // range.
        int type = row.getType();
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the six non-negative type constants, 0 through 5.
        return 6;
    }

    public void showDialogView(boolean show) {
        dialogView = show;
    }

}
