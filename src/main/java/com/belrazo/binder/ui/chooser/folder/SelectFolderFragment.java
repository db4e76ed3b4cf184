/*
 * Builds two lists in onCreateView that grow together: folders and the row labels. Index 0 holds
 * null for the binder's top level and is labelled with the binder's display title. Each later
 * index holds a folder found by a depth-first walk, labelled with its path. A tapped position
 * indexes folders directly, so an entry added to one list without the other would make taps pick
 * the wrong folder. The interactor is built on a BinderObject carrying only the binder id, and it
 * is cleaned up before the ListView is made.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a folder of a binder (the argument "UserBinderVO", else the binder "sourceBoardId"): its
 * top level first, then each folder by its path. The pick is posted as an ActionEvent of the
 * argument "action_id" with the binder as source and, as arguments, the arguments plus the folder
 * ("BinderFolderVO"; none for the top level); then the screen closes.
 */
public class SelectFolderFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = "select_folder_fragment";

    /**
     * Parallel to the list rows. The null entry stands for the top level.
     */
    private final List<BinderFolder> folders = new ArrayList<>();
    /**
     * Becomes the source of the posted event.
     */
    private UserBinder binder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // When the arguments carry no wrapped UserBinderVO, the binder is built from the
        // "sourceBoardId" string alone.
        binder = vo != null ? vo.toUserBinder() : UserBinder.of(getArguments().getString("sourceBoardId"));
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        List<String> labels = new ArrayList<>();
        folders.clear();
        // The null here is how onItemClick tells the top-level row from a folder.
        folders.add(null);
        labels.add(BinderUtil.getDisplayTitle(binder));
        // The walk starts at the top level with an empty path prefix.
        addFolders(interactor, null, "", labels);
        interactor.cleanup();

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(this);
        mRootView = listView;
        return listView;
    }

    /** Adds the folders in parent (null: the top level) and theirs, depth first, named by path. */
    private void addFolders(BinderFileFolderInteractor interactor, BinderFolder parent, String path, List<String> labels) {
        final List<BinderFolder> subFolders = new ArrayList<>();
        interactor.subscribeSubFolders(parent, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                subFolders.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        // Only folders delivered while subscribeSubFolders runs are seen. On error a toast shows
        // and nothing below that parent is listed.
        for (BinderFolder folder : subFolders) {
            // Example: folder "Q3" under "Reports" gets the prefix "Reports / " and the label
            // "Reports / Q3". Its own sub-folders then get the prefix "Reports / Q3 / ".
            String name = path + folder.getName();
            // Each folder is added before its children are walked, so a folder's row always comes
            // before the rows of its sub-folders.
            folders.add(folder);
            labels.add(name);
            addFolders(interactor, folder, name + " / ", labels);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works on a copy, so the fragment's own arguments stay as they were. Any incoming
        // "BinderFolderVO" is removed, so a top-level pick carries none.
        Bundle args = new Bundle(getArguments());
        args.remove("BinderFolderVO");
        BinderFolder folder = folders.get(position);
        if (folder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        // A missing "action_id" reads as 0.
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        event.setArguments(args);
        BusProvider.getInstance().post(event);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Select);
                // The only button is Cancel on the right, which onClick handles by closing the
                // screen.
                actionBar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
