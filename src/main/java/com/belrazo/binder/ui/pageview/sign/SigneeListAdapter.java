/*
 * Keeps its own copy of the signee list and the index of the checked row, with -1 meaning none.
 * Each row is a padded TextView that shows the signee's display name and is selected when its
 * position is the checked one. A tap moves the check to the tapped row, rebinds every row and
 * reports the signee, its position and whether the row is newly checked. setBinderSignees does not
 * notify, so a new list appears only after a later refresh such as checkSigneeHasElement.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The signees of a file being prepared, in a row: a tap checks one (the one whose fields are
 * placed next) and tells the listener.
 */
public class SigneeListAdapter extends RecyclerView.Adapter<SigneeListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(BinderSignee signee, int position, boolean checked);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }

    private final List<BinderSignee> signees = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Position of the checked signee, or -1 for none; it is the only row drawn as selected.
     */
    private int checked = -1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list do
     * not reach the adapter; passing null empties it.
     */
    public void setBinderSignees(List<BinderSignee> list) {
        signees.clear();
        if (list != null) {
            signees.addAll(list);
        }
        // A check survives a new list only while it is still in range: with checked at 3 and a new
        // list of 3 signees, it falls back to -1.
        if (checked >= signees.size()) {
            checked = -1;
        }
    }

    /**
     * Returns null for any position outside the list, including -1.
     */
    public BinderSignee getBinderSignee(int position) {
        return position >= 0 && position < signees.size() ? signees.get(position) : null;
    }

    /** Shows again which signees have fields. */
    public void checkSigneeHasElement() {
        notifyDataSetChanged();
    }

    /** Shows again the checked signee, after a field was selected on the page. */
    public void checkSelectSignee(SvgElement element) {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8dp converted to pixels; at density 2.0 that is 16 px on every side.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        BinderSignee signee = signees.get(position);
        holder.name.setText(UserNameUtil.getDisplayName(signee.getActor()));
        holder.name.setSelected(position == checked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // so it stays correct after rows shift.
                int pos = holder.getAdapterPosition();
                // Tapping the row that is already checked keeps it checked but reports false; a
                // tap on any other row reports true.
                boolean wasChecked = pos == checked;
                checked = pos;
                // Rebinds every row so the previously checked one loses its selected state.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(signees.get(pos), pos, !wasChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return signees.size();
    }
}
