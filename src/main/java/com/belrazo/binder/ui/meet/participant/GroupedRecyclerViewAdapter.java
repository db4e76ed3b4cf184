/*
 * Flattens a list of groups into adapter positions by walking the groups from the first and adding
 * up each group's header, children and footer rows. locate turns a flat position into a group
 * index and a child index. getItemViewType and onBindViewHolder use that pair to choose among the
 * subclass's header, footer and child hooks. Every call walks the groups again from the start, so
 * the cost grows with the number of groups.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A list of groups: each group's rows are its header (if it has one), its children, then its
 * footer (if it has one). Children's view types are the subclass's (0 unless it says otherwise).
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The negative values keep headers and footers apart from child view types, so
     * getChildViewType must not return -1 or -2.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    protected final Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getChildViewType(int groupPosition, int childPosition) {
        return 0;
    }

    /** The data changed: shows it anew. */
    public void changeDataSet() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += rowsOf(group);
        }
        return count;
    }

    /**
     * A group's row count, for example 1 + 3 + 0 = 4 for a group with a header, three children and
     * no footer.
     */
    private int rowsOf(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /** {group, child}: child -1 is the header, getChildrenCount the footer. */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            int rows = rowsOf(group);
            if (position < rows) {
                // With a header, the group's first row maps to child -1. Example: group 0 has a
                // header and 3 children (4 rows), and group 1 has a header; position 5 minus 4
                // leaves 1 in group 1, which is child 0.
                return new int[]{group, hasHeader(group) ? position - 1 : position};
            }
            position -= rows;
        }
        // Reached only when the position is at or beyond getItemCount.
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return TYPE_HEADER;
        }
        // A child index equal to the child count is the row after the last child, which is the
        // footer.
        return at[1] == getChildrenCount(at[0]) ? TYPE_FOOTER : getChildViewType(at[0], at[1]);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer layouts receive their own negative type as the argument.
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder(holder, at[0]);
        } else if (at[1] == getChildrenCount(at[0])) {
            onBindFooterViewHolder(holder, at[0]);
        } else {
            onBindChildViewHolder(holder, at[0], at[1]);
        }
    }
}
