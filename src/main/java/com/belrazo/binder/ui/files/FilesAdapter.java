/*
 * Fills a RecyclerView with one DecoratedFile row per folder, file and header, shown as a list or
 * a grid. setListItems rebuilds the rows: an optional signature folder, the Files header, an
 * optional New Folder row, then folders and files. It then sorts them with mComparator, which
 * picks a name, type or date comparison from sortType and sortOrdering. getItemViewType turns each
 * row into an int view type that onCreateViewHolder must map to a layout. Selection lives in a
 * MultiSelector keyed by row position, so the selection helpers read whatever row now sits at each
 * stored position.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Grid card view types 3 to 7. The other types (1, 2, 9, 10, 11, 12, 13) appear as bare
     * literals in getItemViewType and onCreateViewHolder, so new constants must not reuse any of
     * these values.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    /**
     * Shared by all adapter instances; setListItems overwrites this row's indicator and time on
     * each call.
     */
    private static DecoratedFile signFolderHeader = DecoratedFile.newSignFolder(ApplicationDelegate.getString(R.string.Signature_Files));
    public static DecoratedFile fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    /**
     * setListItems adds this same instance and setSelectable removes it, and List.remove finds it
     * by equality.
     */
    private static final DecoratedFile newFolderRow = DecoratedFile.newPlaceholder(ApplicationDelegate.getString(R.string.New_Folder));
    private final com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Reads sortType on each comparison. A null sortType (its starting value), DATE and AUTHOR all
     * fall through to compareByDate.
     */
    public Comparator<DecoratedFile> mComparator = new Comparator<DecoratedFile>() {
        public int compareFiles(DecoratedFile f1, DecoratedFile f2) {
            if (sortType == SortType.NAME) {
                return compareByName(f1, f2);
            } else if (sortType == SortType.TYPE) {
                return compareByType(f1, f2);
            } else
                return compareByDate(f1, f2);
        }

        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {
            return compareFiles(f1, f2);
        }
    };
    private BinderMemberPrivileges memberPrivileges;
    private List<DecoratedFile> items = new ArrayList<>();
    private com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode viewMode = com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST;
    /**
     * Holds selection by row position and is shared with every FileViewHolder created here.
     */
    private MultiSelector selector = new MultiSelector();
    private boolean canWrite;
    /**
     * Null until setSortType is called.
     */
    private SortType sortType;
    private SortOrdering sortOrdering = SortOrdering.ASC;

    public FilesAdapter(com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener itemClickListener,
                        View.OnCreateContextMenuListener contextMenuListener, boolean canWrite) {
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.canWrite = canWrite;
        // Without stable ids, getItemId returns RecyclerView.NO_ID, so that is the id the
        // selection helpers pass to the selector for every row.
        this.setHasStableIds(false);
    }

    /**
     * Any page type not listed falls back to the image card.
     */
    private int getPageViewType(BinderPage page) {
        switch (page.getType()) {
            case 0:
                // here is a whiteboard
                return ITEM_VIEW_TYPE_WHITEBOARD;
            case 20:
            case 60:
                // here is web content
                return ITEM_VIEW_TYPE_WEB;
            case 30:
            case 40:
            case 70:
                // here is a media page
                return ITEM_VIEW_TYPE_MEDIA;
            default:
                return ITEM_VIEW_TYPE_IMAGE;
        }
    }

    // grid cards get a fixed, density-scaled height
    private void applyItemLayoutParams(Context context, View view) {
        // Example: with density 1.5 the height is 360 px on a tablet and 300 px on a phone; the
        // int cast drops any fraction.
        int dim;
        if (AndroidUtils.isTablet(context)) {
            dim = (int) (UIDevice.getDensity(context) * 240);
        } else {
            dim = (int) (UIDevice.getDensity(context) * 200);
        }
        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dim));
    }

    @Nullable
    private int compareByDate(DecoratedFile f1, DecoratedFile f2) {
        // header should go first
        if (f1.isFolderHeader()) {
            return -1;
        }
        if (f2.isFolderHeader()) {
            return 1;
        }

        // placeholder always goes first
        if (f1.isPlaceholder())
            return -1;
        if (f2.isPlaceholder())
            return 1;

        if (f1.isSignFolder()) {
            if (f2.isEmailFolder())
                return 1;
            return -1;
        }
        if (f1.isEmailFolder()) {
            return -1;
        }
        // folder goes first
        if (f1.isFolder()) {
            if (f2.isEmailFolder() || f2.isSignFolder()) {
                return 1;
            }
            if (f2.isFolder()) {
                long ts1 = f1.getUpdatedTime();
                long ts2 = f2.getUpdatedTime();
                // A three-way comparison without subtraction, so large timestamps cannot overflow
                // an int. Example: ts1 = 100 and ts2 = 200 give -1, which is returned as -1 for
                // ASC (older first) and as 1 for DESC.
                int result = ts1 < ts2 ? -1 : (ts1 == ts2 ? 0 : 1);
                if (result < 0)
                    return sortOrdering == SortOrdering.ASC ? -1 : 1;
                else if (result > 0)
                    return sortOrdering == SortOrdering.ASC ? 1 : -1;
                else
                    return 0;
            }
            return -1;
        }
        // File Header goes before File
        if (f1.isFileHeader()) {
            if (f2.isEmailFolder() || f2.isSignFolder() || f2.isFolder())
                return 1;
            return -1;
        }

        // Past this point the first row is none of the special kinds, so if the second one is, the
        // second goes first.
        if (f2.isEmailFolder() || f2.isSignFolder() || f2.isFolder() || f2.isFileHeader()) {
            return 1;
        }
        long ts1 = f1.getUpdatedTime();
        long ts2 = f2.getUpdatedTime();
        int result = ts1 < ts2 ? -1 : (ts1 == ts2 ? 0 : 1);
        if (result < 0) {
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        } else if (result > 0) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        } else {
            return 0;
        }
    }

    @Nullable
    private int compareByName(DecoratedFile f1, DecoratedFile f2) {
        // header should go first
        if (f1.isFolderHeader()) {
            return -1;
        }
        if (f2.isFolderHeader()) {
            return 1;
        }

        // placeholder always goes first
        if (f1.isPlaceholder())
            return -1;
        if (f2.isPlaceholder())
            return 1;
        if (f1.isSignFolder()) {
            if (f2.isEmailFolder())
                return 1;
            return -1;
        }
        if (f1.isEmailFolder()) {
            return -1;
        }
        // folder goes first
        if (f1.isFolder()) {
            if (f2.isEmailFolder() || f2.isSignFolder()) {
                return 1;
            }
            if (f2.isFolder()) {
                String t1 = f1.getName();
                String t2 = f2.getName();
                // Between folders, an empty name sorts before a named one in either ordering, and
                // two empty names fall back to date.
                if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2))
                    return TextUtils.isEmpty(t1) ? (TextUtils.isEmpty(t2) ? compareByDate(f1, f2) : -1) : 1;
                // Example: "apple" against "Banana" gives a negative result, so apple comes first
                // in ASC and the sign is flipped for DESC.
                int result = t1.compareToIgnoreCase(t2);
                if (result != 0)
                    return sortOrdering == SortOrdering.ASC ? result : -result;
                else
                    return compareByDate(f1, f2);
            }
            return -1;
        }
        // File Header goes before File
        if (f1.isFileHeader()) {
            if (f2.isEmailFolder() || f2.isSignFolder() || f2.isFolder())
                return 1;
            return -1;
        }

        if (f2.isEmailFolder() || f2.isSignFolder() || f2.isFolder() || f2.isFileHeader()) {
            return 1;
        }
        String t1 = f1.getName();
        String t2 = f2.getName();
        // Unlike folders, files with an empty name are placed by date alone.
        if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2)) {
            return compareByDate(f1, f2);
        }
        int result = t1.compareToIgnoreCase(t2);
        if (result != 0) {
            return sortOrdering == SortOrdering.ASC ? result : -result;
        } else {
            return compareByDate(f1, f2);
        }
    }

    @Nullable
    private int compareByType(DecoratedFile f1, DecoratedFile f2) {
        // header should go first
        if (f1.isFolderHeader()) {
            return -1;
        }
        if (f2.isFolderHeader()) {
            return 1;
        }

        // placeholder always goes first
        if (f1.isPlaceholder())
            return -1;
        if (f2.isPlaceholder())
            return 1;
        if (f1.isSignFolder()) {
            if (f2.isEmailFolder())
                return 1;
            return -1;
        }
        if (f1.isEmailFolder()) {
            return -1;
        }
        // folder goes first
        if (f1.isFolder()) {
            if (f2.isEmailFolder() || f2.isSignFolder())
                return 1;
            if (f2.isFolder())
                return compareByDate(f1, f2);
            return -1;
        }
        // File Header goes before File
        if (f1.isFileHeader()) {
            if (f2.isEmailFolder() || f2.isSignFolder() || f2.isFolder())
                return 1;
            return -1;
        }

        if (f2.isEmailFolder() || f2.isSignFolder() || f2.isFolder() || f2.isFileHeader()) {
            return 1;
        }
        String t1 = f1.getSortFileType();
        String t2 = f2.getSortFileType();

        if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2))
            return compareByDate(f1, f2);

        int result = t1.compareToIgnoreCase(t2);
        if (result != 0)
            return sortOrdering == SortOrdering.ASC ? result : -result;
        else
            return compareByDate(f1, f2);
    }

    /**
     * Takes effect on the next bind or setListItems call; nothing is redrawn here.
     */
    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = null;
        switch (viewType) {
            case 10:
                // new folder placeholder
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_new_folder_view, parent, false);
                // The placeholder layout's root is itself the TextView, so it is labelled and
                // tinted with the branding color directly.
                final TextView fileNewBtn = (TextView) root;
                fileNewBtn.setText("+ " + ApplicationDelegate.getString(R.string.New_Folder));
                fileNewBtn.setTextColor(OrgBranding.getInstance().getBrandingColor());
                break;
            case 2:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 9:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case 13:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_sign_file_list_view, parent, false);
                break;
            case 1:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 12:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_section, parent, false);
                break;
            case 11:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_header, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyItemLayoutParams(parent.getContext(), root);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyItemLayoutParams(parent.getContext(), root);
                break;
            case ITEM_VIEW_TYPE_WEB:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyItemLayoutParams(parent.getContext(), root);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyItemLayoutParams(parent.getContext(), root);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyItemLayoutParams(parent.getContext(), root);
                break;
        }
        // Every holder shares this adapter's selector and listeners.
        FileViewHolder vh = new FileViewHolder(root, selector, itemClickListener, contextMenuListener, true);
        return vh;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (items == null) return;

        DecoratedFile item = items.get(position);
        if (item == null) return;

        // Folders are made unclickable before bind. Bind receives the current write flag, view
        // mode and privileges, so changing any of them needs a rebind.
        holder.setFolderClickable(false);
        holder.bind(item, position, canWrite, viewMode, memberPrivileges);

        ((MultiSelectorBindingHolder) holder).bindHolderToSelector();
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile item = items.get(position);
        if (item.isFileHeader())
            return 1;
        if (item.isFileSection())
            return 12;
        if (item.isPlaceholder())
            return 10;
        if (item.isFolder())
            return 2;
        if (viewMode == com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST) {
            return (item.isSignFile() ? 13 : 9);
        }

        // In grid mode a file's card follows the type of its first page, and a row that is itself
        // a page uses its own type. With no page, the image card is used.
        BinderPage firstPage = null;
        EntityBase base = item.getSource();
        if (base instanceof BinderFile) {
            firstPage = ((BinderFile) base).getFirstPage();
        } else if (base instanceof BinderPage) {
            firstPage = (BinderPage) base;
        }
        if (firstPage == null)
            return ITEM_VIEW_TYPE_IMAGE;
        return getPageViewType(firstPage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scans in order and returns the first row for which isSame matches, or null.
     */
    public DecoratedFile getItem(BinderFile file) {
        for (DecoratedFile decoratedFile : items) {
            if (decoratedFile.isSame(file))
                return decoratedFile;
        }
        return null;
    }

    public void setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode fileViewMode) {
        // Only a real change triggers a full redraw, since every file row switches between list
        // and grid view types.
        if (this.viewMode != fileViewMode) {
            this.viewMode = fileViewMode;
            super.notifyDataSetChanged();
        }
    }

    public boolean isSelectable() {
        return selector != null && selector.isSelectable();
    }

    public void setSelectable(boolean selectable) {
        // Entering selection mode drops the New Folder row, and leaving it clears all selections.
        // A repeated call with the same value does nothing.
        if (selector != null && selector.isSelectable() != selectable) {
            if (!selectable)
                selector.clearSelections();
            else
                items.remove(newFolderRow);
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    public void selectAll() {
        // Only rows whose isProgressDone is true are marked, so rows still in progress stay
        // unselected. The whole list is redrawn afterwards.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone() && selector != null)
                selector.setSelected(i, getItemId(i), true);
        }
        super.notifyDataSetChanged();
    }

    public void deselect() {
        // Mirrors selectAll: rows still in progress keep their current state.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone() && selector != null)
                selector.setSelected(i, getItemId(i), false);
        }
        super.notifyDataSetChanged();
    }

    public boolean isAllItemsSelected() {
        // Headers, folders and rows still in progress are ignored. With nothing left to check, as
        // in an empty list, the result is true.
        int count = getItemCount();
        boolean allSelected = true;
        for (int i = 0; i < count; i++) {
            DecoratedFile file = getItem(i);
            if (file != null && file.isProgressDone() && !file.isFolder() && !file.isFileHeader()) {
                if ((selector != null && !selector.isSelected(i, getItemId(i))))
                    allSelected = false;
            }
        }
        return allSelected;
    }

    public boolean hasSelectedItems() {
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            return (positions != null && !positions.isEmpty());
        }
        return false;
    }

    public List<BinderFile> getSelectedFiles() {
        // Follows the selector's position order and skips stale positions past the end of the
        // list, as well as any folder, header or section row.
        List<BinderFile> files = new ArrayList<>();
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null) {
                for (int position : positions) {
                    if (position < items.size()) {
                        DecoratedFile file = items.get(position);
                        if (!file.isFolder() && !file.isFileHeader() && !file.isFileSection()) {
                            files.add((BinderFile) file.getSource());
                        }
                    }
                }
            }
        }
        return files;
    }

    public BinderFile getLastSelectedFile() {
        if (selector != null && items != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                // The last entry of the selector's position list is used, so its meaning depends
                // on how the selector orders positions.
                int position = positions.get(positions.size() - 1);
                if (position != RecyclerView.NO_POSITION && position < items.size()) {
                    DecoratedFile file = items.get(position);
                    if (!file.isFolder() && !file.isFileHeader()) {
                        return (BinderFile) file.getSource();
                    }
                }
            }
        }
        return null;
    }

    public BinderFile getNextFile(BinderFile curFile) {
        // Returns the file in the row right after curFile. It returns null when curFile is not in
        // the list, when it is the last row, or when the next row is a folder or the file header.
        if (curFile != null && items != null) {
            DecoratedFile curDecoratedFile = getItem(curFile);
            if (curDecoratedFile != null) {
                int pos = items.indexOf(curDecoratedFile);
                int nextPos = pos + 1;
                if (nextPos < items.size()) {
                    DecoratedFile nextDecoratedFile = items.get(nextPos);
                    // Does not support folder
                    if (nextDecoratedFile != null
                            && !nextDecoratedFile.isFolder()
                            && !nextDecoratedFile.isFileHeader()) {
                        return (BinderFile) nextDecoratedFile.getSource();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes a row position; positions past the end give false, and folder header, file header and
     * section rows give true.
     */
    public boolean isHeader(int viewType) {
        if (viewType >= items.size()) {
            return false;
        }
        DecoratedFile file = items.get(viewType);
        return file.isFolderHeader() || file.isFileHeader() || file.isFileSection();
    }

    /**
     * Rebuilds all rows from scratch and ends with sort, which also redraws the list. Only the
     * header rows go through the duplicate check in add(DecoratedFile). Every folder and file is
     * wrapped afresh, so duplicates in the input lists stay duplicates.
     */
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean showSignFolder, boolean hasNewSign, long lastSignModifiedTime) {
        synchronized (items) {
            if (items != null) {
                items.clear();
            }
        }

        DecoratedFile signFolder;
        if (showSignFolder) {
            // Reuses the shared static row, so its indicator and time are overwritten on every
            // call.
            signFolder = signFolderHeader;

            signFolder.setShowSignIndicator(hasNewSign);
            signFolder.setLastSignModifiedTime(lastSignModifiedTime);
            add(signFolder);
        }
        add(fileHeader);
        // A folder's list (the signature folder's has no folders) offers "+ New Folder" to who may
        // write, except while files are selected.
        if (canWrite && folders != null && !selector.isSelectable()) {
            add(newFolderRow);
        }

        if (folders != null) {
            for (BinderFolder folder : folders) {
                add(folder);
            }
        }

        if (files != null) {
            for (BinderFile file : files) {
                add(file);
            }
        }

        sort();
    }

    /**
     * Returns null instead of throwing for a negative or past-the-end position.
     */
    public DecoratedFile getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Skips a row that is already present by equality, which keeps shared header rows from being
     * added twice.
     */
    public void add(DecoratedFile file) {
        if (!items.contains(file)) {
            items.add(file);
        }
    }

    /**
     * Neither this method nor the other add and remove methods notify the view, so callers must
     * call sort or notifyDataSetChanged afterwards.
     */
    public void add(BinderFolder folder) {
        DecoratedFile file = DecoratedFile.wrap(folder);
        items.add(file);
    }

    public DecoratedFile add(BinderFile file) {
        DecoratedFile newFile = DecoratedFile.wrap(file);
        items.add(newFile);
        return newFile;
    }

    /**
     * Removes only the first row whose isSame matches the folder.
     */
    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> it = items.iterator();
        while (it.hasNext()) {
            DecoratedFile file = it.next();
            if (file != null && file.isSame(folder)) {
                it.remove();
                break;
            }
        }
    }

    public void remove(BinderFile file) {
        synchronized(items) {
            Iterator<DecoratedFile> it = items.iterator();
            while (it.hasNext()) {
                DecoratedFile item = it.next();
                if (item == null) continue;
                if (item.isSame(file)) {
                    it.remove();

                    break;
                }
            }
        }

    }

    public void update(EntityBase entity) {
        // Resorts every row and redraws the whole list, the same as sort.
        Collections.sort(items, mComparator);
        super.notifyDataSetChanged();
    }

    public void sort() {
        Collections.sort(items, mComparator);
        super.notifyDataSetChanged();
    }

    /**
     * True at the first row that is not null, not a folder and not the file header.
     */
    public boolean hasFiles() {
        if (items != null) {
            for (DecoratedFile file : items) {
                if (file == null || file.isFolder() || file.isFileHeader()) continue;

                return true;
            }
        }
        return false;
    }

    public void showViewModeIcon(boolean show) {
    }

    /**
     * True when every row is a folder header, file header, placeholder or section, including when
     * the list is empty.
     */
    public boolean showEmpty() {
        for (DecoratedFile item : items) {
            if (!item.isFolderHeader() && !item.isFileHeader() && !item.isPlaceholder() && !item.isFileSection()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by identity rather than isSame, so only the exact BinderFile instance wrapped in the
     * list is found; otherwise the result is NO_POSITION.
     */
    public int getPosition(BinderFile file) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DecoratedFile item = items.get(i);
                EntityBase entity = item.getSource();
                if ((entity instanceof BinderFile) && file == entity)
                    return i;
            }
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * Redraws the list because bind reads the privileges.
     */
    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
        notifyDataSetChanged();
    }

    /**
     * Only stores the settings; call sort afterwards to reorder the rows.
     */
    public void setSortType(SortType type, SortOrdering order) {
        sortType = type;
        sortOrdering = order;
    }

    public enum SortOrdering {
        ASC(0),
        DESC(1);

        private int index;

        SortOrdering(int index) {
            this.index = index;
        }

        /**
         * Unknown indexes fall back to ASC.
         */
        public static SortOrdering getOrdering(int index) {
            for (SortOrdering ordering : SortOrdering.values()) {
                if (ordering.getIndex() == index)
                    return ordering;
            }
            return ASC;
        }

        public int getIndex() {
            return index;
        }
    }

    public enum SortType {
        NAME(0),
        DATE(1),
        TYPE(2),
        AUTHOR(3);

        private int index;

        SortType(int index) {
            this.index = index;
        }

        /**
         * Unknown indexes fall back to DATE, the same comparison the comparator uses for AUTHOR.
         */
        public static SortType getType(int index) {
            for (SortType type : SortType.values()) {
                if (type.getIndex() == index)
                    return type;
            }
            return DATE;
        }

        public int getIndex() {
            return index;
        }
    }
}
