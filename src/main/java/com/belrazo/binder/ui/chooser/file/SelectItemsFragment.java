/*
 * Builds the pick list in onCreateView. It opens a BinderFileFolderInteractor on a bare
 * BinderObject that holds only the binder id, then walks the folders depth first to collect files,
 * then cleans up the interactor. The subclass turns the files into items with loadItems and into
 * row text with labelOf. The items list and the ListView rows share positions, so onClick maps
 * ticked positions back to items by index and passes them to result. getBarConfiguration supplies
 * the Cancel and Done buttons, whose clicks arrive in onClick.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists items of the binder named by the argument "binder_id" for the user to tick. Done posts
 * the ticked ones (as {@link #result(List)} makes them) in an ActionEvent of the argument
 * "action_id", whose tag is the arguments, and closes the screen.
 */
abstract class SelectItemsFragment<T> extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    /**
     * Row i of the list shows items.get(i). The list is cleared before each rebuild so a recreated
     * view does not double the entries.
     */
    private final List<T> items = new ArrayList<>();
    private ListView listView;

    /** The items to offer, in order. */
    abstract List<T> loadItems(List<BinderFile> files);

    abstract String labelOf(T item);

    /** What the event carries as its source. */
    abstract Object result(List<T> picked);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(getArguments().getString("binder_id"));
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binder, null, null);
        List<BinderFile> files = new ArrayList<>();
        addFiles(interactor, null, files);
        // The interactor serves only this walk. It is cleaned up before the ListView is built, so
        // the list shows what was collected here.
        interactor.cleanup();
        items.clear();
        items.addAll(loadItems(files));
        List<String> labels = new ArrayList<>();
        for (T item : items) {
            labels.add(labelOf(item));
        }
        listView = new ListView(getContext());
        // Multiple choice mode is what lets getCheckedItemPositions report every ticked row when
        // Done is pressed.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, labels));
        mRootView = listView;
        return listView;
    }

    /** Adds the files of folder (null: the top level) and of its folders, depth first. */
    private void addFiles(final BinderFileFolderInteractor interactor, BinderFolder folder, final List<BinderFile> files) {
        // Files are added only if onCompleted runs. On error a toast shows, this folder's own
        // files are left out, and its sub-folders are still tried.
        interactor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                files.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        final List<BinderFolder> folders = new ArrayList<>();
        interactor.subscribeSubFolders(folder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                folders.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        // The loop reads folders right after subscribeSubFolders returns, so it descends only into
        // folders delivered during that call. The recursion is as deep as the folder nesting.
        for (BinderFolder sub : folders) {
            addFiles(interactor, sub, files);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Select);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            List<T> picked = new ArrayList<>();
            // SparseBooleanArray.get returns false for rows never touched. Example: with four rows
            // and rows 1 and 3 ticked, picked is [items[1], items[3]], in list order.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) {
                    picked.add(items.get(i));
                }
            }
            // If nothing is ticked, result still gets an empty list and the event is posted. A
            // missing "action_id" reads as 0.
            ActionEvent event = new ActionEvent(result(picked), getArguments().getInt("action_id"));
            event.setTag(getArguments());
            BusProvider.getInstance().post(event);
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_left_text) {
            // Cancel closes the screen without posting any event.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
