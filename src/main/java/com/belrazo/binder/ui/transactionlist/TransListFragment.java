/*
 * Shows the binder's transactions that are assigned to the current user as a list ordered by
 * update time, and opens a transaction's flow when a row is tapped. onCreate builds the presenter
 * and initializes it with the binder id from the arguments. onViewCreated installs the adapter and
 * only then attaches this view, so the presenter's pushes have an adapter to land in. The
 * presenter calls setListItems for a full reload and the notify methods for incremental changes,
 * and each of these edits the shared adapter, re-sorting it where rows are added.
 */
package com.belrazo.binder.ui.transactionlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;

public class TransListFragment extends MvpListFragment<TransListContract.Presenter>
        implements TransListContract.View, SimpleBarConfigurationFactory, View.OnClickListener {
    private static final String TAG = TransListFragment.class.getSimpleName();

    /**
     * Created in onViewCreated and null before then; the presenter-driven callbacks check it
     * before use.
     */
    private TransListAdapter adapter;

    /**
     * Returns null when the fragment has no arguments or no binderId entry, and that null is
     * passed to the presenter as is.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("binderId");
    }

    /**
     * The compact flag is ignored, so both layouts get the same title and a Close button on the
     * right.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean compact) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Title_Transactions);
                bar.showRightButtonAsNormal(R.string.Close);
            }

        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view: initialize only sets up its interactor, and
        // loading starts later from onViewCreated.
        mPresenter = new TransListPresenterImpl();
        String binderId = getBinderId();
        Log.i(TAG, "onCreate: binderId={}", binderId);
        mPresenter.initialize(binderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before onViewCreate, because attaching the view starts the
        // binder load whose result arrives through setListItems.
        adapter = new TransListAdapter(getContext());
        setListAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderTransaction> infoList) {
        // Replaces all rows and sorts the new ones; a null list or a missing adapter leaves the
        // current rows untouched.
        if (infoList != null && adapter != null) {
            adapter.clear();
            adapter.addAll(infoList);
            adapter.sort(updatedTimeComparator);
        }
    }

    @Override
    public void notifyTransactionsCreated(List<BinderTransaction> infoList) {
        if (getActivity() == null) {
            return;
        }

        if (adapter != null && infoList != null) {
            // Only transactions assigned to the current user are added, and one sort runs after
            // the loop only if something was added; three incoming items with one assigned add one
            // row and sort once.
            boolean needRebuild = false;
            for (BinderTransaction trans : infoList) {
                if (trans != null && trans.isAssignedToMe()) {
                    adapter.add(trans);
                    needRebuild = true;
                }
            }

            if (needRebuild) {
                adapter.sort(updatedTimeComparator);
            }
        }
    }

    @Override
    public void notifyTransactionsUpdated(List<BinderTransaction> infoList) {
        if (getActivity() == null) {
            return;
        }

        if (adapter != null) {
            boolean needNotify = false;
            if (infoList != null) {
                for (BinderTransaction trans : infoList) {
                    if (trans != null && trans.isAssignedToMe()) {
                        needNotify = true;
                        break;
                    }
                }
            }

            // Nothing is added, removed or re-sorted here: the rows already held are redrawn, and
            // only when at least one incoming item is assigned to the current user.
            if (needNotify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyTransactionsDeleted(List<BinderTransaction> infoList) {
        if (getActivity() == null) {
            return;
        }

        if (adapter != null && infoList != null) {
            // Turning notification off keeps each remove from refreshing the list; the single
            // notifyDataSetChanged after the loop redraws once for the whole batch.
            adapter.setNotifyOnChange(false);
            for (BinderTransaction trans : infoList) {
                if (trans != null && trans.isAssignedToMe()) {
                    adapter.remove(trans);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position indexes the sorted adapter contents; the flow is then fetched asynchronously
        // through the presenter.
        final BinderTransaction trans = adapter.getItem(position);
        if (mPresenter != null) {
            mPresenter.fetchFlow(trans, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    // The callback can run after the fragment has left its activity, so navigation
                    // is skipped then, as it is for a null flow.
                    if (getActivity() == null) {
                        return;
                    }

                    if (flow != null) {
                        Navigator.navigateToFlow(getContext(), flow, false);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchFlow: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private class TransListAdapter extends EnhancedArrayAdapter<BinderTransaction> {

        public TransListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int layout) {
            TransListItemHolder holder = new TransListItemHolder();
            // Each row keeps its holder as the view tag, so bindView reaches the title view
            // without another lookup.
            View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, null);

            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);

            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderTransaction trans = getItem(position);
            TransListItemHolder holder = (TransListItemHolder) view.getTag();
            holder.bindTitle(trans);
        }

        private class TransListItemHolder {
            public TextView titleView;

            void bindTitle(BinderTransaction trans) {
                if (trans != null) {
                    titleView.setText(trans.getTitle());
                }
            }
        }
    }

    // Newest updated transactions first
    private Comparator<BinderTransaction> updatedTimeComparator = new Comparator<BinderTransaction>() {
        @Override
        public int compare(BinderTransaction lhs, BinderTransaction rhs) {
            long lhsTime = lhs.getUpdatedTime();
            long rhsTime = rhs.getUpdatedTime();

            // An ascending result is computed and then its sign flipped: lhs time 100 and rhs time
            // 200 give -1, turned into 1, so the later-updated rhs sorts first; equal times stay
            // 0.
            int result = ((lhsTime < rhsTime) ? -1 : ((lhsTime == rhsTime) ? 0 : 1));
            if (result < 0) {
                result = 1;
            } else if (result > 0) {
                result = -1;
            }

            return result;
        }
    };
}
