/*
 * Decides which add-file entries are offered and pushes them to a FileImportView. An entry is
 * enabled only when every filter agrees: request source, organisation config, client, feature and,
 * once a binder interactor exists, the binder itself. With no binder id the list is built as soon
 * as the view is attached. Otherwise the binder is loaded, its owner capabilities fetched, and the
 * list built from the result. Changes to the user's saved entry choice also trigger rebuilds until
 * cleanup unregisters the listener.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The implementation of FileImport presenter.
 */
public class FileImportPresenterImpl implements FileImportPresenter,
        SharedPreferences.OnSharedPreferenceChangeListener, BinderInteractor.OnBinderCallback {
    private final static String logTag = FileImportPresenterImpl.class.getSimpleName();

    private final String binderId;
    private final AddFileManager.RequestFilter requestFilter;
    private final SharedPreferences preferences;
    /**
     * Entries actually shown: entry 0, user-enabled entries and the More entry; passed by
     * reference to the view, which sorts it in place.
     */
    private final List<FileImportEntry> shownEntries = new ArrayList<>();
    /**
     * Every enabled configurable entry, whether or not the user turned it on, each flagged with
     * the user's choice.
     */
    private final List<FileImportEntry> availableEntries = new ArrayList<>(20);

    private FileImportView view;
    private BinderInteractor binderInteractor;
    /**
     * Starts with no tags and is replaced only when the owner capabilities carry a tags key.
     */
    private AddFileManager.OrgConfig orgConfig = new AddFileManager.OrgConfig(null);

    public FileImportPresenterImpl(Context context, String binderId, String requestFrom) {
        this.binderId = binderId;
        this.requestFilter = new AddFileManager.RequestFilter(requestFrom);
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    private void fetchOwnerCap() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> ownerCap) {
                    // Without tags the current config is kept; the list is rebuilt either way, and
                    // on error too, so a failed fetch still shows entries.
                    if (ownerCap.containsKey("tags")) {
                        Map tags = (Map) ownerCap.get("tags");
                        orgConfig = new AddFileManager.OrgConfig(tags);
                    }
                    reloadEntries();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    reloadEntries();
                }
            });
        }
    }

    private void reloadEntries() {
        // User's configuration
        SparseBooleanArray config = AddFileManager.UserConfig.read(preferences);

        // Show entries based on: user's configuration
        this.shownEntries.clear();
        this.availableEntries.clear();

        // Entry 0 is not user-configurable: it is shown whenever the filters allow it and never
        // added to the available list.
        if (isEntryEnabled(0)) {
            this.shownEntries.add(new FileImportEntry(0, false));
        }

        // The others
        int size = AddFileManager.UserConfig.SAVE_ID_MAP.size();
        for (int i = 0; i < size; i++) {
            int id = AddFileManager.UserConfig.SAVE_ID_MAP.keyAt(i);
            if (isEntryEnabled(id)) {
                // An enabled id the user turned off goes only into availableEntries with a false
                // flag; one turned on goes into both lists.
                boolean updateForShownEntries = AddFileManager.UserConfig.isUserEnabled(id, config);
                FileImportEntry entry = new FileImportEntry(id, updateForShownEntries);
                this.availableEntries.add(entry);
                if (updateForShownEntries) {
                    // Cloud storage entries that are shown have their colour filter turned off.
                    if (AddFileManager.isCloudStorageEntry(id)) {
                        entry.setColorFilter(false);
                    }
                    this.shownEntries.add(entry);
                }

            }
        }

        // The "More" entry item
        if (isEntryEnabled(500)) {
            this.shownEntries.add(FileImportEntry.MORE);
        }

        // With no view bound the lists are still rebuilt, but nothing is pushed.
        if (view != null) {
            view.setListItems(shownEntries);
        }
    }

    private boolean isEntryEnabled(int id) {
        boolean yes = requestFilter.isEnabled(id) && orgConfig.isEnabled(id) &&
                AddFileManager.ClientFilter.isEnabled(id) &&
                AddFileManager.FeatureFilter.isEnabled(id);

        if (binderInteractor != null) {
            // The binder filter applies only once an interactor exists, so with no binder id it is
            // skipped.
            yes = yes && AddFileManager.BinderFilter.isEnabled(binderInteractor.getBinder(), id);
        }

        return yes;
    }

    @Override
    public void initialize(String requestFrom) {
        // Listen the configuration changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;
        this.shownEntries.clear();

        // No binder id means no binder filter and no owner capabilities, so the list is built at
        // once with the default organisation config.
        if (TextUtils.isEmpty(binderId)) {
            // Reload entries immediately
            reloadEntries();
        } else {
            binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(this);
            // The entries are built later, from onBinderLoadSuccess through fetchOwnerCap.
            binderInteractor.load(binderId, null);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(logTag, "onSharedPreferenceChanged(), key={}", key);
        // Only changes to the ids-v2 key trigger a rebuild; other keys in the same preferences
        // file are ignored.
        if ("ids-v2".equals(key)) {
            reloadEntries();
        }
    }

    @Override
    public List<FileImportEntry> getAvailableEntries() {
        // Returns the live list, which the next reload clears and refills.
        return availableEntries;
    }

    @Override
    public void onBinderLoadSuccess(boolean isChat) {
        fetchOwnerCap();
    }

    @Override
    public void onBinderLoadFailed(int error, String binderId) {

    }

    @Override
    public void onBinderLoadError(int error, String binderId) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int error, String binderId) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> newMembers) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> changedMembers) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> removedMembers) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long timeout) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus binderStatus) {

    }
}
