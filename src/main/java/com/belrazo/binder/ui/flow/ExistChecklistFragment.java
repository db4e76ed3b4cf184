/*
 * Screen that lists existing checklist templates under a search box and hands the picked template
 * to its presenter. onCreate builds the adapter, plus a presenter initialised from the
 * "BinderFlowVO" argument. onViewCreated attaches the adapter and search listener before passing
 * the fragment to the presenter's onViewCreate, so templates given to setListData have a list to
 * fill. Typing re-filters the adapter by name prefix. Choosing a template notifies the presenter
 * and pops this fragment.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * A fragment representing a list of existing checklist templates.
 */
public class ExistChecklistFragment extends MvpFragment<ExistChecklistPresenter> implements ExistChecklistView, SimpleBarConfigurationFactory, ExistChecklistAdapter.OnViewsClickListener, View.OnClickListener {

    public static final String TAG = ExistChecklistFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ExistChecklistAdapter adapter;
    private ClearableEditText searchView;

    /**
     * Stores the text on the adapter before filtering, because the adapter's matching reads that
     * stored string; the result appears asynchronously.
     */
    private void applyFilter(String filterText) {
        if (adapter != null) {
            adapter.setFilterString(filterText);
            adapter.filter();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ExistChecklistAdapter(this);

        // getArguments() must hold a parcelable under "BinderFlowVO"; it is unwrapped without a
        // null check.
        BinderFlowVO binderFlow = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        mPresenter = new ExistChecklistPresenterImpl();
        mPresenter.initialize(binderFlow.toBinderFlow());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exist_checklist, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        // Every text change re-runs the filter; clearing the field adds no further step here.
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {

            @Override
            public void onTextChanged(String s) {
                applyFilter(s);
            }

            @Override
            public void onTextCleared() {
            }
        });
        // Called after the adapter is attached, so data delivered in response reaches the list.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscapeOrientation) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.showDefaultBackButton(0);
                actionbar.hideRightButton();
                actionbar.setTitle(getString(R.string.Existing_List));
            }
        };
    }

    @Override
    public void onItemClick(ChecklistTemplate checklistTemplate) {
        // A null template is ignored; otherwise the presenter receives it before the screen
        // closes.
        if (checklistTemplate == null) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onTemplateSelect(checklistTemplate);
        }
        onClose();
    }

    @Override
    public void setListData(List<ChecklistTemplate> list) {
        if (adapter != null) {
            // Replaces the adapter's shown list directly; a filter snapshot already taken is not
            // updated by this.
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left text button closes the screen.
        if (v.getId() == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        // Closes by popping the current fragment off the activity's stack.
        UIDevice.popFragment(getActivity());
    }
}
