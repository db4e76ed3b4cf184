/*
 * Shows a bottom-anchored menu of file actions (add file, new folder, select, select all) as a
 * DialogFragment. newInstance stores seven flags in the arguments; onCreateView reads them to
 * decide which rows exist, and OptionAdapter reads them again to decide which rows are enabled.
 * Row ids are the ITEM_* constants, so a click forwarded to the registered listener carries the
 * action in its id, while the position depends on which rows were built. onCreateView places the
 * window and onStart later sizes it, so both edit the same window attributes.
 */
package com.belrazo.binder.ui.files;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public class FileOptionDialog extends DialogFragment {
    /**
     * Item ids double as SparseIntArray keys, and those keys iterate in ascending order, so rows
     * always appear in this numeric order whatever order they are put in.
     */
    public static final int ITEM_ADD_FILE = 0;
    public static final int ITEM_NEW_FOLDER = 1;
    public static final int ITEM_SELECT_FILES = 2;
    public static final int ITEM_SELECT_ALL_FILES = 3;

    public static final String ARG_ENABLE_ADD_FILE = "enableAddFile";
    public static final String ARG_ENABLE_NEW_FOLDER = "enableNewFolder";
    public static final String ARG_ENABLE_SELECT_FILES = "enableSelectFiles";
    public static final String ARG_ENABLE_SELECT_ALL_FILES = "enableSelectAllFiles";
    public static final String ARG_SHOW_ADD_FILE = "showAddFile";
    public static final String ARG_SHOW_NEW_FOLDER = "showNewFolder";
    public static final String ARG_IS_FILES_VIEW = "isFilesView";

    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public static FileOptionDialog newInstance(boolean enableAddFile, boolean enableNewFolder,
            boolean enableSelectFiles, boolean enableSelectAllFiles,
            boolean showAddFile, boolean showNewFolder, boolean isFilesView) {
        FileOptionDialog dialog = new FileOptionDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_ENABLE_ADD_FILE, enableAddFile);
        bundle.putBoolean(ARG_ENABLE_NEW_FOLDER, enableNewFolder);
        bundle.putBoolean(ARG_ENABLE_SELECT_FILES, enableSelectFiles);
        bundle.putBoolean(ARG_ENABLE_SELECT_ALL_FILES, enableSelectAllFiles);
        bundle.putBoolean(ARG_SHOW_ADD_FILE, showAddFile);
        bundle.putBoolean(ARG_SHOW_NEW_FOLDER, showNewFolder);
        bundle.putBoolean(ARG_IS_FILES_VIEW, isFilesView);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Uses getDialog(), so it only works once the dialog exists. With BOTTOM gravity, params.y is
     * an offset up from the bottom edge, so on tablets the menu sits right-aligned and one action
     * bar height above the bottom.
     */
    private void updateWindowPosition() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            params.y = ApplicationDelegate.getDimen(R.dimen.action_bar_height);
        } else {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        window.setAttributes(params);
    }

    /**
     * Each flag getter returns false when no arguments were set. For a dialog built with the bare
     * constructor, only the two page rows are built, and both show as disabled.
     */
    private boolean isAddFileEnabled() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean(ARG_ENABLE_ADD_FILE);
    }

    private boolean isNewFolderEnabled() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean(ARG_ENABLE_NEW_FOLDER);
    }

    private boolean isSelectFilesEnabled() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean(ARG_ENABLE_SELECT_FILES);
    }

    private boolean isSelectAllFilesEnabled() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean(ARG_ENABLE_SELECT_ALL_FILES);
    }

    private boolean isShowAddFile() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean(ARG_SHOW_ADD_FILE);
    }

    private boolean isShowNewFolder() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean(ARG_SHOW_NEW_FOLDER);
    }

    private boolean isFilesView() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_IS_FILES_VIEW);
    }

    /**
     * Called after each click, once the dialog is already dismissed. Read the action from the id,
     * not the position.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style hides the dialog title; the theme id is passed through as given.
        int style = STYLE_NO_TITLE, theme = 16973939;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Runs after onCreateView, so it keeps the gravity set there and only adds dimming, size,
        // background and animation. The tablet width of 600 is in raw pixels, since LayoutParams
        // sizes are in pixels.
        params.dimAmount = 0.6f;
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            params.width = 600;
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mx_file_option_dialog, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);

        // Maps item id to the string resource of its label
        SparseIntArray itemArray = new SparseIntArray();
        // Add File and New Folder rows exist only when both their show and enable flags are set,
        // so these rows are never shown disabled.
        if (isShowAddFile() && isAddFileEnabled()) {
            itemArray.put(ITEM_ADD_FILE, R.string.Add_File);
        }
        if (isShowNewFolder() && isNewFolderEnabled()) {
            itemArray.put(ITEM_NEW_FOLDER, R.string.New_Folder);
        }
        // In the files view, disabled selection rows are left out entirely. Otherwise both page
        // rows are always added and are greyed out via isEnabled when their flags are off. For
        // example, enableSelectFiles=false with isFilesView=false still shows Select Pages, but
        // disabled.
        if (isFilesView()) {
            if (isSelectFilesEnabled()) {
                itemArray.put(ITEM_SELECT_FILES, R.string.Select_Files);
            }
            if (isSelectAllFilesEnabled()) {
                itemArray.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Files);
            }
        } else {
            itemArray.put(ITEM_SELECT_FILES, R.string.Select_Pages);
            itemArray.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Pages);
        }

        OptionAdapter adapter = new OptionAdapter(getActivity(), itemArray);
        listView.setAdapter(adapter);
        // Dismisses before forwarding the click. The id passed on is the ITEM_* constant from
        // getItemId. If only the two select rows exist, position 0 has id ITEM_SELECT_FILES (2).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // Positioning here works because DialogFragment builds its dialog before inflating the
        // view.
        updateWindowPosition();
        return view;
    }

    /**
     * Holds the labels as ArrayAdapter items and keeps a parallel array of ITEM_* ids. Position i
     * in both refers to the same row.
     */
    private class OptionAdapter extends ArrayAdapter<String> {
        private final int[] itemIds;

        public OptionAdapter(Context context, SparseIntArray items) {
            super(context, R.layout.mx_item_file_option);

            // Both loops walk the sparse array by index in the same key order, which keeps
            // itemIds[i] paired with the i-th added label.
            int size = items.size();
            itemIds = new int[size];
            for (int i = 0; i < size; i++) {
                itemIds[i] = items.keyAt(i);
            }

            for (int i = 0; i < size; i++) {
                add(context.getString(items.valueAt(i)));
            }
        }

        /**
         * Chooses the icon from the row's id, not its position, so icons stay correct whichever
         * rows were omitted. 0 clears the image and is only reached for an unknown id.
         */
        private int getIconResource(int position) {
            switch ((int) getItemId(position)) {
            case ITEM_ADD_FILE:
                return R.drawable.mx_selector_file_menu_add;
            case ITEM_NEW_FOLDER:
                return R.drawable.mx_selector_file_menu_addfolder;
            case ITEM_SELECT_FILES:
                return R.drawable.mx_files_menu_select_selector;
            case ITEM_SELECT_ALL_FILES:
                return R.drawable.mx_files_menu_selectall_selector;
            default:
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return itemIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they come, and icon, text and enabled state are set
            // again each time, so no state from an earlier position carries over.
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.mx_item_file_option,
                        parent, false);
            }

            ImageButton icon = (ImageButton) itemView.findViewById(R.id.icon);
            icon.setImageResource(getIconResource(position));
            // The enabled state is applied to both icon and label so that their selectors draw the
            // greyed look for disabled rows.
            icon.setEnabled(isEnabled(position));

            TextView text = (TextView) itemView.findViewById(R.id.text);
            text.setText(super.getItem(position));
            text.setEnabled(isEnabled(position));
            return itemView;
        }

        /**
         * Reads the flag live from the arguments for each row. ListView does not deliver clicks to
         * rows reported as disabled, so such rows never reach the listener.
         */
        @Override
        public boolean isEnabled(int position) {
            switch ((int) getItemId(position)) {
            case ITEM_ADD_FILE:
                return isAddFileEnabled();
            case ITEM_NEW_FOLDER:
                return isNewFolderEnabled();
            case ITEM_SELECT_FILES:
                return isSelectFilesEnabled();
            case ITEM_SELECT_ALL_FILES:
                return isSelectAllFilesEnabled();
            default:
                return super.isEnabled(position);
            }
        }
    }
}
