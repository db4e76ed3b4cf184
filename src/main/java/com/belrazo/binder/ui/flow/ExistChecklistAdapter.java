/*
 * RecyclerView adapter that lists checklist templates and narrows them by a case-insensitive name
 * prefix. setData must be called before the list is laid out, because getItemCount reads items.
 * filter() runs an android.widget.Filter that copies the current items into a snapshot on its
 * first run and filters from that snapshot every time after. Each result is published back into
 * items and the whole list is refreshed. Although the class is generic in T, binding, clicks and
 * matching all cast items to ChecklistTemplate.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExistChecklistAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The list being shown; both setData and each published filter result replace it.
     */
    private List<T> items;
    /**
     * Taken on the first filter run and never refreshed afterwards, so data passed to setData
     * later does not change what filtering searches.
     */
    private List<T> originalItems;
    private OnViewsClickListener clickListener;
    protected CharSequence mFilterString;

    /**
     * Guards the copying of the snapshot during filtering.
     */
    protected final Object mLock = new Object();
    protected Filter mFilter;


    public ExistChecklistAdapter(OnViewsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_exist_check_list, parent, false);
        ChecklistViewHolder holder = new ChecklistViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<T> items) {
        this.items = items;
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    public void setFilterString(String mFilterString) {
        this.mFilterString = mFilterString;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ChecklistFilter();
        }
        return mFilter;
    }

    public void filter() {
        Filter filter = getFilter();
        if (filter != null) {
            filter.filter(mFilterString);
        }
    }

    /**
     * Matching reads mFilterString rather than the filter's constraint; through filter() both are
     * the same text. An empty filter matches everything, and an item whose toString is empty never
     * matches. Otherwise the template name must start with the filter text, compared in lower case
     * under Locale.ENGLISH: "Pa" matches "packing list" but not "Spare parts".
     */
    protected boolean isMatched(T t) {
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        if (TextUtils.isEmpty(t.toString())) {
            return false;
        }
        return ((ChecklistTemplate)t).getName().toString().toLowerCase(Locale.ENGLISH).startsWith(mFilterString.toString().toLowerCase(Locale.ENGLISH));
    }

    /**
     * Following android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * on the main thread.
     */
    private class ChecklistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (originalItems == null) {
                synchronized (mLock) {
                    originalItems = new ArrayList<T>(items);
                }
            }
            // A null or empty constraint yields a copy of the whole snapshot.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<T>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> list;
                synchronized (mLock) {
                    // Matching runs over a copy, so the loop does not hold the lock.
                    list = new ArrayList<T>(originalItems);
                }
                int count = list.size();
                ArrayList<T> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    T value = list.get(i);
                    value.toString();
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the shown list with the filtered copy and redraws every row.
            items = (List<T>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    class ChecklistViewHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView countView;

        public ChecklistViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_checklist_name);
            countView = (TextView) itemView.findViewById(R.id.tv_sub_task_count);
        }

        @Override
        public void onBindViewHolder(int position) {
            // A null entry leaves the recycled row's views as they were.
            final ChecklistTemplate checklist = (ChecklistTemplate) items.get(position);
            if (checklist == null) {
                return;
            }
            if (nameView != null) {
                nameView.setText(checklist.getName());
            }
            if (countView != null) {
                // The task count is both the plural quantity and the number formatted into the
                // text.
                countView.setText(ApplicationDelegate.getQuantityString(R.plurals.x_subtasks, checklist.getTasks().size(), checklist.getTasks().size()));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (clickListener != null) {
                clickListener.onItemClick((ChecklistTemplate) items.get(position));
            }
        }
    }

    /**
     * Receives the template of the row that was tapped.
     */
    public interface OnViewsClickListener {
        void onItemClick(ChecklistTemplate checklist);
    }
}
