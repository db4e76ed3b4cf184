/*
 * Lists a transaction's attachments by file name and downloads one on tap. onCreate builds the
 * presenter around a transaction rebuilt from the VO's ids. onViewCreated creates the adapter and
 * only then attaches this view to the presenter, which delivers the list through
 * showAttachmentList. attachments is kept index-aligned with the adapter rows, so a tapped
 * position maps straight to its entity. The bar offers only a back button, which pops the
 * fragment.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a transaction ("arg_binder_transaction"); a tap downloads the attached file.
 */
public class TransactionAttachmentsFragment extends MvpFragment<TransactionAttachmentsPresenterImpl>
        implements TransactionAttachmentsView, SimpleBarConfigurationFactory, View.OnClickListener {
    public static final String TAG = TransactionAttachmentsFragment.class.getSimpleName();

    /**
     * Mirrors the adapter rows by index; replaced as a whole by showAttachmentList.
     */
    private final List<EntityBase> attachments = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderTransactionVO vo = Parcels.unwrap(getArguments().getParcelable("arg_binder_transaction"));
        mPresenter = new TransactionAttachmentsPresenterImpl();
        mPresenter.initialize(EntityBase.ref(vo.getObjectId(), vo.getItemId(), BinderTransaction.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow_attachments, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.lv_flow_attachments);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                EntityBase attachment = attachments.get(position);
                // Only a BinderReference with at least one file starts a download, and only of its
                // first file: a reference holding 3 files downloads files[0].
                if (attachment instanceof BinderReference && !((BinderReference) attachment).getFiles().isEmpty()) {
                    mPresenter.download(((BinderReference) attachment).getFiles().get(0));
                }
            }
        });
        // The view must be attached after the adapter exists, because showAttachmentList writes
        // into the adapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showAttachmentList(List<EntityBase> list) {
        // The entity list and the adapter are both cleared and refilled together so positions keep
        // matching. Every entry is cast to BinderReference for its name.
        attachments.clear();
        attachments.addAll(list);
        adapter.clear();
        for (EntityBase attachment : list) {
            adapter.add(BinderReferenceUtil.getFileName((BinderReference) attachment));
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showDefaultBackButton(0);
                actionBar.setTitle(R.string.Attachments);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // btn_left_text is the id this handler treats as the bar's back button.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }
}
