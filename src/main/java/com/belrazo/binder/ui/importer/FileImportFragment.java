/*
 * Shows a horizontal list of add-file entries, either inline or as a bottom-anchored dialog, and
 * routes taps on them to a listener. A FileImportPresenterImpl created in onCreate decides which
 * entries are enabled and pushes them back through setListItems. There they are sorted, turned
 * into AddFileEntry rows, extended with extra entries from a running meet or chat, filtered, and
 * handed to the adapter. The presenter gets the view in onViewCreated, loses it in onDestroyView
 * and is cleaned up in onDestroy, so its lifecycle follows the fragment's. A tap writes the
 * current folder into the fragment's arguments bundle before posting an event and calling the
 * listener.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Space;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportView {
    /**
     * Arguments key for the binder id; it is absent when newInstance received an empty id, and
     * getCurrentBinderId then returns null.
     */
    public static final String ARG_CURRENT_BINDER_ID = "current_binder_id";

    /**
     * Attached to click arguments as a BinderFolderVO; stays null until setCurrentFolder is
     * called, in which case no folder is sent.
     */
    private BinderFolder currentFolder = null;
    /**
     * Both controllers are set as side effects of buildExtraAddFileEntries and read afterwards by
     * filterMoreEntry, so they reflect the most recent list build.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController = null;
    private RecyclerView recyclerView;
    private Space topSpace;
    private FileImportListAdapter adapter;
    private FileImportPresenter presenter;
    /**
     * Read from the "REQUEST_FROM" argument in onCreate; filterMoreEntry compares it with "MEET"
     * to choose which controller's listener applies.
     */
    private String requestFrom;

    /**
     * Set through newInstance or the setter only; it is not stored in the arguments bundle, so a
     * fragment recreated from arguments alone has no listener.
     */
    private OnFileImportEntryListener entryListener;

    /**
     * Factory method for this fragment class.
     */
    public static FileImportFragment newInstance(
            OnFileImportEntryListener entryListener, @NonNull String binderId, boolean showAsDialog) {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setOnFileImportEntryListener(entryListener);

        Bundle args = new Bundle();
        // The dialog flag is always stored, the binder id only when it is non-empty, so a null or
        // empty id leaves that key absent.
        args.putBoolean("show_as_dialog", showAsDialog);
        if (!TextUtils.isEmpty(binderId)) {
            args.putString(ARG_CURRENT_BINDER_ID, binderId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isShowAsDialog() {
        // False when there are no arguments, so a fragment built with the plain constructor
        // renders inline.
        return super.getArguments() != null && super.getArguments().getBoolean("show_as_dialog");
    }

    private String getCurrentBinderId() {
        return super.getArguments() == null ? null : super.getArguments().getString(ARG_CURRENT_BINDER_ID);
    }

    private void applyBottomGravity() {
        // Requires getDialog(), so it is only called in dialog mode; anchors the window to the
        // bottom edge, centred horizontally.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(window.getAttributes());
    }

    private List<AddFileEntry> buildAddFileEntries(List<FileImportEntry> entries) {
        // Keeps the input order and maps each id to its icon and label resources through UIConfig;
        // each row gets its own click listener bound to that id.
        List<AddFileEntry> addFileEntries = new ArrayList<>(entries.size());
        for (FileImportEntry entry : entries) {
            int id = entry.getId();
            int iconId = AddFileManager.UIConfig.getIconResId(id);
            int labelId = AddFileManager.UIConfig.getLabelResId(id);
            addFileEntries.add(new AddFileEntry(id, ApplicationDelegate.getString(labelId),
                    iconId, new AddFileClickListener(id)));
        }
        return addFileEntries;
    }

    /**
     * Return extra add file entries from a chat/meet if it runs.
     */
    private List<AddFileEntry> buildExtraAddFileEntries() {
        // Extras come from the meet controller when the parent is a LiveMeetFragment, otherwise
        // from the current binder's chat controller; with neither, the returned list is empty.
        List<AddFileEntry> addFileEntries = new ArrayList<>();
        List<ChatConfig.AddFileEntry> entries = null;

        if (getParentFragment() instanceof LiveMeetFragment) {
            String meetId = LiveMeetManager.getInst().getMeetId();
            // Looked up by the meet id and kept in the field, which filterMoreEntry reads after
            // this method returns.
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
            if (meetSessionController != null) {
                entries = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else if (!TextUtils.isEmpty(getCurrentBinderId())) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getCurrentBinderId(), "ChatController");
            // Every link of the chain is null-checked; any null leaves entries null and no extras
            // are added.
            if (chatController != null && chatController.getChatConfig() != null && chatController.getChatConfig().getExtraAddFileEntries() != null) {
                entries = chatController.getChatConfig().getExtraAddFileEntries();
            }
        }

        if (entries != null) {
            for (ChatConfig.AddFileEntry addFileEntry : entries) {
                // Null items are skipped; extra rows are built without an id argument and take
                // their click listener straight from the config.
                if (addFileEntry != null) {
                    addFileEntries.add(new AddFileEntry(getString(addFileEntry.getLabelStringRes()),
                            addFileEntry.getIconDrawableRes(), addFileEntry.getOnClickListener()));
                }
            }
        }
        return addFileEntries;
    }

    private void filterMoreEntry(List<AddFileEntry> addFileEntries) {
        // A null list is a no-op.
        if (addFileEntries == null) {
            return;
        }
        String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        // When the user agent equals this fixed string, filtering stops and the id-500 entry is
        // kept regardless of listeners.
        if (TextUtils.equals("Example Android", userAgent)) {
            return;
        }
        ActionListener listener = null;
        // The meet listener is used only for meet requests with a meet controller; otherwise the
        // chat controller's, and with neither controller the listener stays null.
        if (TextUtils.equals(this.requestFrom, "MEET") && meetSessionController != null) {
            listener = meetSessionController.getMoreFilesActionListener();
        } else if (chatController != null) {
            listener = chatController.getMoreFilesActionListener();
        }
        Iterator<AddFileEntry> iterator = addFileEntries.iterator();
        while (iterator.hasNext()) {
            // Every entry with id 500 is removed when no more-files listener exists; other ids are
            // untouched, and Iterator.remove lets entries be dropped while looping.
            if (iterator.next().getId() == 500 && listener == null) {
                iterator.remove();
            }
        }
    }

    public FileImportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog mode drops the title bar and applies a fixed style resource.
        if (isShowAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, 16973939);
        }
        // Assumes arguments are present, which newInstance guarantees by always setting a bundle.
        requestFrom = super.getArguments().getString("REQUEST_FROM");
        // The presenter registers its preference listener in initialize but receives no view until
        // onViewCreated.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(), getCurrentBinderId(), requestFrom);
        presenter.initialize(requestFrom);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShowAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, height wrapping the content, and the area behind dimmed by 0.6.
            lp.dimAmount = 0.6f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Transparent window background so only the layout itself is drawn, with the
            // DialogAnimation style for showing and hiding.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }

        if (recyclerView != null) {
            // Resets the list to its first item 600 ms after every start; the guard covers a start
            // before the view exists.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_import, container, false);
        if (isShowAsDialog()) {
            // In dialog mode gravity is applied as soon as the layout is inflated.
            applyBottomGravity();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);

        if (isShowAsDialog()) {
            topSpace = (Space) view.findViewById(R.id.space_top);
            // The top spacer only appears in dialog mode, and tapping it dismisses the dialog.
            topSpace.setVisibility(View.VISIBLE);
            topSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Entries scroll in a single horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FileImportListAdapter(getActivity());
        // The adapter starts empty; rows arrive only when the presenter calls setListItems.
        recyclerView.setAdapter(adapter);

        if (presenter != null) {
            // The view is handed over last because the presenter may call setListItems
            // synchronously, as it does when there is no binder id, and that needs the adapter.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    public void setCurrentFolder(BinderFolder currentFolder) {
        // Only affects later clicks, since the folder is read each time an entry is tapped.
        this.currentFolder = currentFolder;
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener entryListener) {
        this.entryListener = entryListener;
    }

    public void scrollToFirstItem() {
        // Does nothing before the view is created or after it is torn down.
        if(recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showError(String errMsg) {

    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {
        // Sort by id order
        Collections.sort(entries, entryComparator);
        // The sort is in place by ascending id, so the presenter's shown list is reordered too;
        // without an adapter, that is before onViewCreated, the entries are ignored.
        if (adapter != null) {
            List<AddFileEntry> addFileEntries = buildAddFileEntries(entries);
            // Extras are appended after the sorted built-in entries and are not sorted; building
            // them sets the controller fields that filterMoreEntry reads, so this call must come
            // first.
            addFileEntries.addAll(buildExtraAddFileEntries());
            filterMoreEntry(addFileEntries);
            // setEntries does not notify the RecyclerView, hence the explicit full refresh.
            adapter.setEntries(addFileEntries.toArray(new AddFileEntry[] {}));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Unbinding keeps later reloads, such as one from a preference change, from pushing
            // entries to a destroyed view.
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Releases the binder interactor and the preference listener; nulling the field
            // prevents a second cleanup.
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private class AddFileClickListener implements View.OnClickListener {
        /**
         * Each built-in row has its own listener holding its entry id.
         */
        private final int entryId;

        AddFileClickListener(int entryId) {
            this.entryId = entryId;
        }

        @Override
        public void onClick(final View view) {
            // This is the fragment's own arguments bundle, so changes here persist and are seen by
            // later getArguments calls and by the listener.
            Bundle arguments = getArguments();
            // A folder left by an earlier click is removed first, so a null currentFolder sends no
            // stale folder.
            if (arguments.containsKey("BinderFolderVO")) {
                arguments.remove("BinderFolderVO");
            }

            if (currentFolder != null) {
                BinderFolderVO binderFolderVO = new BinderFolderVO();
                binderFolderVO.copyFrom(currentFolder);
                arguments.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
            }

            // Entry 20 opens a gallery popup and entry 30 a camera popup; the chosen menu item
            // then decides which id reaches the listener.
            if (entryId == 20) {
                PopupMenu pm = new PopupMenu(getActivity(), view);
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The event is posted for any menu choice, even when no listener is set.
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);
                        if (entryListener != null) {
                            // Photo maps to 300 and video to 310; any other item falls back to 0.
                            int id = 0;
                            if (item.getItemId() == R.id.photo) {
                                id = 300;
                            } else if (item.getItemId() == R.id.video) {
                                id = 310;
                            }
                            entryListener.onFileEntryClick(id, view, getArguments());
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                pm.inflate(R.menu.menu_addview_gallery);
                pm.show();
            } else if (entryId == 30) {
                PopupMenu pm = new PopupMenu(getActivity(), view);
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);
                        if (entryListener != null) {
                            int id = 0;
                            // Take photo maps to 320 and take video to 330; any other item falls
                            // back to 0.
                            if (item.getItemId() == R.id.take_photo) {
                                id = 320;
                            } else if (item.getItemId() == R.id.take_video) {
                                id = 330;
                            }
                            entryListener.onFileEntryClick(id, view, getArguments());
                        }
                        return false;
                    }
                });
                pm.inflate(R.menu.menu_addview_camera);
                pm.show();
            } else {
                // Entry 500 posts no event; every other id posts the event before the listener
                // receives the same bundle.
                if (entryId == 500) {
                    // Pass the available entries along with the "More" click
                    arguments.putString("available-entries", RepositoriesFragment.entries2String(presenter.getAvailableEntries()));
                } else {
                    ActionEvent event = new ActionEvent(120);
                    event.setArguments(arguments);
                    BusProvider.getInstance().post(event);
                }

                // The listener gets the mutated arguments bundle itself, not a copy.
                if (entryListener != null) {
                    entryListener.onFileEntryClick(entryId, view, arguments);
                }
            }
        }
    }

    /**
     * Receives the final entry id, the tapped view and the fragment's arguments; popup choices
     * report mapped ids such as 300 or 320 instead of 20 or 30.
     */
    public interface OnFileImportEntryListener {
        void onFileEntryClick(int entryId, View view, Bundle extras);
    }

    /**
     * Orders entries by ascending id; a null left operand sorts first.
     */
    private final Comparator<FileImportEntry> entryComparator = new Comparator<FileImportEntry>() {
        public int compareById(FileImportEntry lhs, FileImportEntry rhs) {
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            if (lhs.getId() > rhs.getId()) {
                return 1;
            }
            if (lhs.getId() < rhs.getId()) {
                return -1;
            }
            return lhs.getId() == rhs.getId() ? 0 : 0;
        }

        @Override
        public int compare(FileImportEntry lhs, FileImportEntry rhs) {
            return compareById(lhs, rhs);
        }
    };
}
