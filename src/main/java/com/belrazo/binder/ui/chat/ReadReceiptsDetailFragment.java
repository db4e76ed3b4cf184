/*
 * Shows the read receipts of one feed in a RecyclerView. onViewCreated makes a new presenter and
 * adapter each time it runs. It then unwraps the "BinderFeedVO" argument, initializes the
 * presenter with that feed's binder, attaches this view and asks for the receipts. The presenter
 * answers through setReadStatus with the full list and through onUserEnterBinder with single
 * updates, which both go to the adapter. onDestroyView cleans up the presenter.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsDetailFragment extends MXFragment implements ReadReceiptsView, SimpleBarConfigurationFactory, View.OnClickListener {
    private RecyclerView recyclerView;
    private ReadReceiptsPresenter presenter;
    private ReadReciptsAdapter adapter;
    private BinderFeed feed;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ReadReceiptsPresenterImpl();
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.read_receipts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReadReciptsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        Bundle bundle = getArguments();
        // The fragment's arguments must be set; only the wrapped feed inside them may be missing.
        BinderFeedVO feedVO = Parcels.unwrap(bundle.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            BinderFeed feed = feedVO.toBinderFeed();
            this.feed = feed;
            // Without a feed the presenter is never initialized or attached, and the list stays
            // empty. onDestroyView still calls cleanup on it.
            if (feed != null) {
                // Initializing, attaching and then fetching, in that order, means the receipts
                // arrive when a view is ready to take them.
                presenter.initialize(feed.getBinderObject());
                presenter.onViewCreate(this);
                presenter.fetchReadReceipts(this.feed);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The next onViewCreated makes a new presenter, so this one stops hearing the binder.
        presenter.cleanup();
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean large) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Info);
                actionBarView.showLeftButtonAsImage(R.drawable.ic_chevron_left);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.btn_left_image) {
            // The left image button finishes the whole activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void setReadStatus(List<BinderInteractor.ReadStatus> list) {
        if (adapter != null) {
            // The whole status list is replaced, and changeDataSet then redraws the rows.
            adapter.setReadStatuses(list);
            adapter.changeDataSet();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (adapter != null) {
            // A single user's status is passed to the adapter; the rest of the list is not
            // reloaded.
            adapter.onUserEnterBinder(status);
        }
    }
}
