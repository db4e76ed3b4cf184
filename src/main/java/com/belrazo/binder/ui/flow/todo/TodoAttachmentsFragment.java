package com.belrazo.binder.ui.flow.todo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a flow or a to-do ("arg_base_object": a BinderFlowVO or a BinderTodoVO). The
 * first row adds one of the chat's files; a long press on an attachment removes it. Done hands the
 * changes to the target fragment when it is a {@link TodoAttachmentsListener}, else writes them.
 */
public class TodoAttachmentsFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    public static final String TAG = TodoAttachmentsFragment.class.getSimpleName();
    private static final String LOG_TAG = TAG;

    public interface TodoAttachmentsListener {
        void onTodoAttachmentsChanged(List<EntityBase> allItems, List<EntityBase> addItems, List<EntityBase> removeItems);
    }

    private BinderFlow flow;
    private BinderTodo todo;
    /**
     * What the list shows, in row order after the Add row. added holds files picked here and not
     * yet written; removed holds references that were loaded in onCreate and then long-pressed
     * away.
     */
    private final List<EntityBase> items = new ArrayList<>();
    private final List<EntityBase> added = new ArrayList<>();
    private final List<EntityBase> removed = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntityVO vo = Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
        // A flow VO is turned into the full flow. Any other VO is treated as a to-do and rebuilt
        // from its object and item ids.
        if (vo instanceof BinderFlowVO) {
            flow = ((BinderFlowVO) vo).toBinderFlow();
            items.addAll(flow.getReferences());
        } else {
            todo = EntityBase.ref(vo.getObjectId(), vo.getItemId(), BinderTodo.class);
            items.addAll(todo.getReferences());
        }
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
                // Row 0 is the "Add" row that refresh() always puts first; taps on any other row
                // do nothing.
                if (position == 0) {
                    pickFile();
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (position > 0) {
                    // position - 1 skips the Add row, so a long press on row 3 removes items[2].
                    // If that item was picked in this session, removing it from added cancels its
                    // pending create and nothing is deleted. Otherwise it was loaded in onCreate
                    // and goes to removed, to be deleted on Done. Returning true consumes the
                    // press so no item click follows.
                    EntityBase item = items.remove(position - 1);
                    if (!added.remove(item)) {
                        removed.add(item);
                    }
                    refresh();
                }
                return true;
            }
        });
        // The adapter only exists from this point on, so refresh() must not run earlier.
        refresh();
    }

    private String binderId() {
        return flow != null ? flow.getBinderId() : todo.getBinderId();
    }

    private void refresh() {
        // The rows are rebuilt from scratch each time, so they stay aligned with items, offset by
        // the Add row.
        adapter.clear();
        adapter.add(getString(R.string.Add));
        for (EntityBase item : items) {
            // Items loaded from a flow are handled as FlowReferences and files picked here are
            // BinderFiles. Anything else is cast to BinderReference, which is how to-do references
            // are shown.
            if (item instanceof FlowReference) {
                adapter.add(FlowReferenceUtil.getFileName((FlowReference) item));
            } else if (item instanceof BinderFile) {
                adapter.add(((BinderFile) item).getName());
            } else {
                adapter.add(BinderReferenceUtil.getFileName((BinderReference) item));
            }
        }
    }

    /** Offers the files of the chat to attach. */
    private void pickFile() {
        // A bare BinderObject carrying only the binder id is what the folder interactor is
        // initialised with to list that chat's files.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId());
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binder, null, null);
        interactor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(final List<BinderFile> files) {
                // The dialog lists the names in the order the files arrive, so the tapped index
                // `which` picks the same file from files. Picking one file twice adds it twice,
                // since nothing checks for duplicates.
                String[] names = new String[files.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = files.get(i).getName();
                }
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        items.add(files.get(which));
                        added.add(files.get(which));
                        refresh();
                    }
                }).show();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeSubFiles: errorCode={}, message={}", errorCode, message);
            }
        });
        interactor.cleanup();
    }

    /** Hands the changes to the listener, or writes them to the flow or the to-do. */
    private void done() {
        // The target fragment takes priority: when it implements the listener, nothing is written
        // here and it receives copies, so later edits to these lists do not reach it.
        Fragment target = getTargetFragment();
        if (target instanceof TodoAttachmentsListener) {
            ((TodoAttachmentsListener) target).onTodoAttachmentsChanged(new ArrayList<>(items), new ArrayList<>(added),
                    new ArrayList<>(removed));
        } else if (flow != null) {
            BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init(flow, null, null, null, null);
            // The flow interactor takes BinderFiles. Every entry of added comes from pickFile,
            // which only adds BinderFiles, so the casts hold.
            List<BinderFile> files = new ArrayList<>();
            for (EntityBase item : added) {
                files.add((BinderFile) item);
            }
            if (!files.isEmpty()) {
                // createReferences is skipped when nothing was picked, while deletes go out one
                // call per removed reference. Results are not awaited: failures only reach the
                // log, and the fragment is popped right after the calls are issued.
                interactor.createReferences(files, null, logged("createReferences"));
            }
            for (EntityBase item : removed) {
                interactor.deleteReference((FlowReference) item, logged("deleteReference"));
            }
        } else {
            TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
            interactor.init(todo, null);
            if (!added.isEmpty()) {
                interactor.createReferences(added, logged("createReferences"));
            }
            for (EntityBase item : removed) {
                interactor.deleteReference((BinderReference) item, logged("deleteReference"));
            }
            interactor.cleanup();
        }
        UIDevice.popFragment(getActivity());
    }

    /**
     * A fire-and-forget callback: success is ignored, and a failure is logged with the operation
     * name passed in.
     */
    private static Interactor.Callback<Void> logged(final String what) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "{}: errorCode={}, message={}", what, errorCode, message);
            }
        };
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                // onClick tells these two apart by the ids btn_left_text (Cancel) and
                // btn_right_text (Done).
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
                actionBar.setTitle(R.string.Attachments);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            done();
        } else if (v.getId() == R.id.btn_left_text) {
            // Cancel just pops the fragment, so any pending added and removed entries are
            // discarded without any call.
            UIDevice.popFragment(getActivity());
        }
    }
}
