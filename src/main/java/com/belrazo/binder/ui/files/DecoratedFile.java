package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * One row of the files list: a folder, a file, the signature folder, the "Files" header or the
 * "+ New Folder" row (the placeholder, which opens the new-folder dialog). The
 * signature folder stands for all the binder's signature files; its source is a folder that
 * answers isSignFolder(), so opening it lists them.
 */
public class DecoratedFile {

    private static final int KIND_FILE = 0;
    private static final int KIND_FOLDER = 1;
    private static final int KIND_SIGN_FOLDER = 2;
    private static final int KIND_FILE_HEADER = 3;
    private static final int KIND_PLACEHOLDER = 4;

    private final int kind;
    private final EntityBase source;
    private final String title;
    private boolean showSignIndicator;
    private long lastSignModifiedTime;
    private int flagColor;

    private DecoratedFile(int kind, EntityBase source, String title) {
        this.kind = kind;
        this.source = source;
        this.title = title;
    }

    public static DecoratedFile newSignFolder(String title) {
        return new DecoratedFile(KIND_SIGN_FOLDER, new SignFolder(title), title);
    }

    public static DecoratedFile newFileHeader(String title) {
        return new DecoratedFile(KIND_FILE_HEADER, null, title);
    }

    public static DecoratedFile newPlaceholder(String title) {
        return new DecoratedFile(KIND_PLACEHOLDER, null, title);
    }

    public static DecoratedFile wrap(BinderFolder folder) {
        return new DecoratedFile(KIND_FOLDER, folder, null);
    }

    public static DecoratedFile wrap(BinderFile file) {
        return new DecoratedFile(KIND_FILE, file, null);
    }

    public EntityBase getSource() {
        return source;
    }

    public String getName() {
        if (kind == KIND_FOLDER) {
            return ((BinderFolder) source).getName();
        } else if (kind == KIND_FILE) {
            return ((BinderFile) source).getName();
        }
        return title;
    }

    /**
     * The signature folder's time is that of its latest signature change; a signature file's its
     * own update; other files and folders the time they were added.
     */
    public long getUpdatedTime() {
        if (kind == KIND_SIGN_FOLDER) {
            return lastSignModifiedTime;
        } else if (source instanceof SignatureFile) {
            return ((SignatureFile) source).getUpdatedTime();
        }
        return getCreatedTime();
    }

    public long getCreatedTime() {
        return kind == KIND_FILE ? ((BinderFile) source).getCreatedTime()
                : kind == KIND_FOLDER ? ((BinderFolder) source).getCreatedTime() : 0;
    }

    /**
     * The file's extension, in lower case, by which files sort by type.
     */
    public String getSortFileType() {
        if (kind != KIND_FILE) {
            return null;
        }
        String extension = ((BinderFile) source).getExtension();
        return extension == null ? null : extension.toLowerCase();
    }

    public int getFolderType() {
        return kind == KIND_FOLDER ? ((BinderFolder) source).getType() : 0;
    }

    public BinderPage getPage() {
        return kind == KIND_FILE ? ((BinderFile) source).getFirstPage() : null;
    }

    public BinderResource getOriginalResource() {
        return kind == KIND_FILE ? ((BinderFile) source).getOriginalResource() : null;
    }

    public boolean isFolder() {
        return kind == KIND_FOLDER || kind == KIND_SIGN_FOLDER;
    }

    public boolean isFolderHeader() {
        return false;
    }

    public boolean isFileHeader() {
        return kind == KIND_FILE_HEADER;
    }

    public boolean isFileSection() {
        return false;
    }

    public boolean isPlaceholder() {
        return kind == KIND_PLACEHOLDER;
    }

    public boolean isSignFolder() {
        return kind == KIND_SIGN_FOLDER;
    }

    public boolean isEmailFolder() {
        return kind == KIND_FOLDER && getFolderType() == 10;
    }

    public boolean isSignFile() {
        return source instanceof SignatureFile;
    }

    public boolean isSignedFile() {
        return isSignFile() && ((SignatureFile) source).getSignStatus() == 30;
    }

    /**
     * A file is done once it is on the server; rows that are not files always are.
     */
    public boolean isProgressDone() {
        return kind != KIND_FILE || ((BinderFile) source).isServerFile();
    }

    /**
     * Only the "Files" header carries the list/grid switch.
     */
    public boolean isViewModeIconVisible() {
        return kind == KIND_FILE_HEADER;
    }

    public boolean isShowSignIndicator() {
        return showSignIndicator;
    }

    public void setShowSignIndicator(boolean showSignIndicator) {
        this.showSignIndicator = showSignIndicator;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    /**
     * Whether this row shows entity (the same item of the same binder).
     */
    public boolean isSame(EntityBase entity) {
        return source != null && source.equals(entity);
    }

    /** The signature folder: no item of its own, it holds the binder's signature files. */
    private static final class SignFolder extends BinderFolder {
        private final String name;

        SignFolder(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isSignFolder() {
            return true;
        }

        @Override
        public BinderFolder getParent() {
            return null;
        }
    }
}
