/*
 * Carries out the binder file and folder operations against the binder's items, keyed by
 * mBinderId, which init sets and every operation then uses. init subscribes to item changes and
 * routes each one by its "type" to the file, folder, page or signature-file callback. Writes check
 * refused first and stop at the first helper that returns null or false; only after every step
 * succeeds do they post a chat entry and call done. Copying and moving across binders go through
 * copyFile and copyItem. Deleting goes through deleteFile, and through deleteFolderTree for
 * folders.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Folders are items of type "folder" (parent under "folder_id"), files items of type "file" with
 * their pages and resources. A public link is an item of type "public_view" with a "token", the
 * ids it opens ("folder_ids", "file_ids", "page_ids") and the "emails" it was sent to; its URLs
 * are relative to the server. Chat entries: 250 deleted files, 270 renamed a file, 272 moved a
 * file, 700/701/702 created/renamed/deleted a folder, 200 for the copies.
 */
public class BinderFileFolderInteractorImpl extends InteractorBase implements BinderFileFolderInteractor {
    static final int FEED_FILES_DELETED = 250;
    static final int FEED_FILE_RENAMED = 270;
    static final int FEED_FILE_MOVED = 272;
    static final int FEED_FOLDER_CREATED = 700;
    static final int FEED_FOLDER_RENAMED = 701;
    static final int FEED_FOLDER_DELETED = 702;

    private String mBinderId;
    private OnBinderFileFolderCallback mFileFolderCallback;
    private OnSignatureFileCallback mSignatureFileCallback;
    /**
     * Gates signature-file events: init clears it and subscribeSignatureFiles sets it, so such
     * changes are dropped until the signature files have been subscribed.
     */
    private boolean mSignatureFilesSubscribed;
    private OnCustomChatContentListener mCustomChatContentListener;

    @Override
    public void init(BinderObject binder, Object fileFolderCallback, OnSignatureFileCallback signatureFileCallback) {
        mBinderId = binder.getObjectId();
        // Any object that is not an OnBinderFileFolderCallback (null, a plain Interactor.Callback)
        // leaves this null, so file, folder and page changes are ignored.
        mFileFolderCallback = fileFolderCallback instanceof OnBinderFileFolderCallback
                ? (OnBinderFileFolderCallback) fileFolderCallback : null;
        mSignatureFileCallback = signatureFileCallback;
        mSignatureFilesSubscribed = false;
        // With neither listener there is nothing to tell, so any earlier subscription is dropped
        // and no new one is made.
        if (mFileFolderCallback == null && mSignatureFileCallback == null) {
            unsubscribe();
            return;
        }
        subscribe(mBinderId, new ItemChanges(mBinderId) {
            @Override
            void onItemChange(String event, String itemId, JsonResponseData item, JsonResponseData before) {
                String kind = item.stringValueWithKey("type");
                // Signature files are checked before the null guard below, so their events still
                // arrive when only the signature callback was given.
                if ("signature_file".equals(kind)) {
                    if (mSignatureFilesSubscribed && mSignatureFileCallback != null) {
                        tellSignatureFiles(event, one(mBinderId, itemId, SignatureFile.class));
                    }
                } else if (mFileFolderCallback == null) {
                    return;
                } else if ("file".equals(kind)) {
                    tellFiles(event, one(mBinderId, itemId, BinderFile.class));
                } else if ("folder".equals(kind)) {
                    tellFolders(event, one(mBinderId, itemId, BinderFolder.class));
                } else if ("page".equals(kind)) {
                    tellPages(event, one(mBinderId, itemId, BinderPage.class));
                }
            }
        });
    }

    private void tellFiles(String event, List<BinderFile> files) {
        // Any event that is neither CREATED nor UPDATED is reported as a deletion; tellFolders,
        // tellPages and tellSignatureFiles branch the same way.
        if (ItemChanges.CREATED.equals(event)) {
            mFileFolderCallback.onBinderFilesCreated(files);
        } else if (ItemChanges.UPDATED.equals(event)) {
            mFileFolderCallback.onBinderFilesUpdated(files);
        } else {
            mFileFolderCallback.onBinderFilesDeleted(files);
        }
    }

    private void tellFolders(String event, List<BinderFolder> folders) {
        if (ItemChanges.CREATED.equals(event)) {
            mFileFolderCallback.onBinderFoldersCreated(folders);
        } else if (ItemChanges.UPDATED.equals(event)) {
            mFileFolderCallback.onBinderFoldersUpdated(folders);
        } else {
            mFileFolderCallback.onBinderFoldersDeleted(folders);
        }
    }

    private void tellPages(String event, List<BinderPage> pages) {
        if (ItemChanges.CREATED.equals(event)) {
            mFileFolderCallback.onBinderPagesCreated(pages);
        } else if (ItemChanges.UPDATED.equals(event)) {
            mFileFolderCallback.onBinderPagesUpdated(pages);
        } else {
            mFileFolderCallback.onBinderPagesDeleted(pages);
        }
    }

    private void tellSignatureFiles(String event, List<SignatureFile> files) {
        if (ItemChanges.CREATED.equals(event)) {
            mSignatureFileCallback.onSignatureFilesCreated(files);
        } else if (ItemChanges.UPDATED.equals(event)) {
            mSignatureFileCallback.onSignatureFilesUpdated(files);
        } else {
            mSignatureFileCallback.onSignatureFilesDeleted(files);
        }
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        mCustomChatContentListener = listener;
    }

    @Override
    public void subscribeSubFolders(BinderFolder parent, Interactor.Callback<List<BinderFolder>> callback) {
        // idOf(null) is null, so a null parent selects the items whose "folder_id" is null, the
        // top level.
        done(callback, ItemChanges.refs(mBinderId, BinderFolder.class, "type", "folder", "folder_id", idOf(parent)));
    }

    @Override
    public void subscribeSubFiles(BinderFolder parent, Interactor.Callback<List<BinderFile>> callback) {
        done(callback, ItemChanges.refs(mBinderId, BinderFile.class, "type", "file", "folder_id", idOf(parent)));
    }

    @Override
    public void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> callback) {
        // Set before the listing is answered, so changes arriving from now on reach
        // mSignatureFileCallback.
        mSignatureFilesSubscribed = true;
        done(callback, ItemChanges.refs(mBinderId, SignatureFile.class, "type", "signature_file"));
    }

    @Override
    public void createFolder(String name, BinderFolder parent, Interactor.Callback<BinderFolder> callback) {
        if (refused(mBinderId, callback)) {
            return;
        }
        // create returns the new item's id, or null when it did not succeed; on null nothing
        // further happens here.
        String id = create(mBinderId, "folder", callback, "name", name, "folder_id", idOf(parent),
                "created_time", System.currentTimeMillis());
        if (id != null) {
            postFeed(mBinderId, FEED_FOLDER_CREATED, "folder_name", name);
            done(callback, EntityBase.ref(mBinderId, id, BinderFolder.class));
        }
    }

    @Override
    public void renameFolder(BinderFolder folder, String name, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(folder, callback)) {
            return;
        }
        // The chat entry and done follow only when update reports success.
        if (update(mBinderId, folder.getId(), callback, "name", name)) {
            postFeed(mBinderId, FEED_FOLDER_RENAMED, "folder_name", name);
            done(callback, null);
        }
    }

    @Override
    public void deleteFolder(BinderFolder folder, boolean recursive, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(folder, callback)) {
            return;
        }
        String id = folder.getId();
        // A non-recursive delete is refused unless the folder holds neither subfolders nor files.
        // A recursive one skips this check and removes the whole tree.
        if (!recursive && !(list(mBinderId, "type", "folder", "folder_id", id).isEmpty()
                && list(mBinderId, "type", "file", "folder_id", id).isEmpty())) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "folder " + id + " is not empty");
            return;
        }
        // The name is read before deletion so the chat entry can still show it.
        String name = folder.getName();
        if (deleteFolderTree(id, callback)) {
            postFeed(mBinderId, FEED_FOLDER_DELETED, "folder_name", name);
            done(callback, null);
        }
    }

    /**
     * Deletes depth first: each subfolder's tree, then this folder's files, then the folder
     * itself, so no item is removed before its contents. Returns false at the first failure;
     * whatever was deleted before that point stays deleted.
     */
    private boolean deleteFolderTree(String folderId, Interactor.Callback<?> callback) {
        for (JsonResponseData sub : list(mBinderId, "type", "folder", "folder_id", folderId)) {
            if (!deleteFolderTree(sub.stringValueWithKey("item_id"), callback)) {
                return false;
            }
        }
        for (JsonResponseData file : list(mBinderId, "type", "file", "folder_id", folderId)) {
            if (!deleteFile(mBinderId, file.stringValueWithKey("item_id"), callback)) {
                return false;
            }
        }
        return delete(mBinderId, folderId, callback);
    }

    /** Deletes the file with its pages and resources. */
    private static boolean deleteFile(String binderId, String fileId, Interactor.Callback<?> callback) {
        // Pages and resources that point at the file through "file_id" go first, then the file
        // item.
        for (String kind : Arrays.asList("page", "resource")) {
            for (JsonResponseData item : list(binderId, "type", kind, "file_id", fileId)) {
                if (!delete(binderId, item.stringValueWithKey("item_id"), callback)) {
                    return false;
                }
            }
        }
        return delete(binderId, fileId, callback);
    }

    @Override
    public void renameFile(BinderFile file, String name, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(file, callback)) {
            return;
        }
        if (update(mBinderId, file.getId(), callback, "name", name)) {
            postFeed(mBinderId, FEED_FILE_RENAMED, "file_id", file.getId(), "feed_file_name", name);
            done(callback, null);
        }
    }

    @Override
    public void deleteFiles(List<BinderFile> files, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback)) {
            return;
        }
        // All files are checked before any is deleted, so one missing file leaves every file in
        // place.
        for (BinderFile file : files) {
            if (ItemChanges.missing(file, callback)) {
                return;
            }
        }
        // Only the first file's name goes into the chat entry, next to the ids of all the files.
        // Example: deleting "a.pdf" and "b.pdf" posts the ids of both with file_name "a.pdf".
        String name = files.isEmpty() ? null : files.get(0).getName();
        for (BinderFile file : files) {
            if (!deleteFile(mBinderId, file.getId(), callback)) {
                return;
            }
        }
        // An empty list deletes nothing and posts no entry, yet still completes.
        if (!files.isEmpty()) {
            postFeed(mBinderId, FEED_FILES_DELETED, "file_ids", ItemChanges.ids(files), "file_name", name);
        }
        done(callback, null);
    }

    @Override
    public void moveFiles(List<BinderFile> files, BinderFolder folder, UserBinder binder,
                          Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback)) {
            return;
        }
        for (BinderFile file : files) {
            if (ItemChanges.missing(file, callback)) {
                return;
            }
            // Example: with binder null, a file of this binder stays in it and only its
            // "folder_id" changes. A file from another binder gets target mBinderId, so it is
            // copied here and the original is deleted.
            String target = targetOf(binder, file.getObjectId());
            String name = file.getName();
            if (target.equals(file.getObjectId())) {
                if (!update(target, file.getId(), callback, "folder_id", idOf(folder))) {
                    return;
                }
            } else if (refused(target, callback) || copyFile(file, target, idOf(folder), false, callback) == null
                    || !deleteFile(file.getObjectId(), file.getId(), callback)) {
                return;
            }
            // The move entry is posted in the source binder, once per file.
            postFeed(file.getObjectId(), FEED_FILE_MOVED, "file_id", file.getId(), "file_name", name);
        }
        done(callback, null);
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder binder, BinderFolder folder, boolean suppressFeed,
                          Interactor.Callback<List<BinderFile>> callback) {
        // Without the extra flags this is the full copyFiles with suppressSocketNotification false
        // and extra null.
        copyFiles(files, binder, folder, suppressFeed, false, null, callback);
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder binder, BinderFolder folder, boolean suppressFeed,
                          boolean suppressSocketNotification, Object extra,
                          Interactor.Callback<List<BinderFile>> callback) {
        List<BinderFile> copies = new ArrayList<>();
        for (BinderFile file : files) {
            // The target is worked out per file, because files in one list may come from different
            // binders.
            String target = targetOf(binder, file.getObjectId());
            if (refused(target, callback) || ItemChanges.missing(file, callback)) {
                return;
            }
            // If a later file fails, the copies already made stay, and done is not called.
            String copyId = copyFile(file, target, idOf(folder), suppressFeed, callback);
            if (copyId == null) {
                return;
            }
            copies.add(EntityBase.ref(target, copyId, BinderFile.class));
        }
        done(callback, copies);
    }

    /** The binder to copy or move into: binder, unless it is the files' own one or none. */
    private String targetOf(UserBinder binder, String sourceBinderId) {
        // Example: binder X copying files that live in X gives mBinderId, as does a null binder or
        // one whose id is null. Files of X copied to binder Y give Y.
        String id = binder == null ? null : binder.getBinderId();
        return id == null || id.equals(sourceBinderId) ? mBinderId : id;
    }

    /** Copies the file with its pages and their resources into folderId of target; the copy's id or null. */
    private static String copyFile(BinderFile file, String target, String folderId, boolean suppressFeed,
                                   Interactor.Callback<?> callback) {
        String source = file.getObjectId();
        // The source's stored properties are read afresh rather than taken from the BinderFile
        // object.
        JsonResponseData props = read(source, file.getId());
        String name = props.stringValueWithKey("name");
        // The copy is created first so its id can be given to the resource and page copies as
        // "file_id". "total_progress" 100 marks it as complete.
        String copyId = create(target, "file", callback, "name", name, "extension", props.stringValueWithKey("extension"),
                "created_time", System.currentTimeMillis(), "folder_id", folderId, "total_progress", 100);
        if (copyId == null) {
            return null;
        }
        // Copied resources and pages list the current user's member id in the target binder as
        // their creator.
        String creatorId = ItemChanges.myMemberId(target);
        String resourceId = copyItem(source, props.stringValueWithKey("original_resource_id"), target, callback,
                "file_id", copyId, "creator_id", creatorId);
        // A null resourceId counts as failure only when the source resource exists. A file without
        // one is copied without one.
        if (notCopied(source, props.stringValueWithKey("original_resource_id"), resourceId)) {
            return null;
        }
        // The copy first points at the source's resource id, then is switched to the copied
        // resource's id.
        if (resourceId != null && !update(target, copyId, callback, "original_resource_id", resourceId)) {
            return null;
        }
        List<String> pageIds = new ArrayList<>();
        for (JsonResponseData page : list(source, "type", "page", "file_id", file.getId())) {
            // Each page's resource is copied before the page, so the page copy can point at the
            // new resource through the "original_resource_id" override.
            String pageResourceId = copyItem(source, page.stringValueWithKey("original_resource_id"), target, callback,
                    "file_id", copyId, "creator_id", creatorId);
            if (notCopied(source, page.stringValueWithKey("original_resource_id"), pageResourceId)) {
                return null;
            }
            String pageId = copyItem(source, page.stringValueWithKey("item_id"), target, callback, "file_id", copyId,
                    "creator_id", creatorId, "original_resource_id", pageResourceId,
                    "created_time", System.currentTimeMillis());
            if (pageId == null) {
                return null;
            }
            pageIds.add(pageId);
        }
        // The entry lists the copy, its page ids and resource id in the target binder;
        // createSignatureFile turns it off.
        if (!suppressFeed) {
            postFeed(target, FileImportInteractorImpl.FEED_FILE_ADDED, "file_id", copyId,
                    "file_ids", Collections.singletonList(copyId), "page_ids", pageIds, "resource_id", resourceId,
                    "file_name", name);
        }
        return copyId;
    }

    /** Whether copying itemId of source failed: the item is there, yet no copy was made. */
    private static boolean notCopied(String source, String itemId, String copyId) {
        // Example: itemId null gives false; an item that exists, with no copy id, gives true.
        return copyId == null && itemId != null && read(source, itemId) != null;
    }

    /** Copies item itemId of source into target with the overrides; the copy's id, or null for none. */
    private static String copyItem(String source, String itemId, String target, Interactor.Callback<?> callback,
                                   Object... overrides) {
        // A null itemId, or an item that cannot be read, yields null without calling create.
        JsonResponseData item = itemId == null ? null : read(source, itemId);
        if (item == null) {
            return null;
        }
        Map<String, Object> props = new LinkedHashMap<>(item.toMap());
        // The source's id and its flow link are dropped, so the copy gets a new id from create and
        // no flow.
        props.remove("item_id");
        props.remove("flow_id");
        // overrides come as key, value pairs, put over the copied properties. Example: ("file_id",
        // copyId, "creator_id", creatorId) sets two keys.
        for (int i = 0; i < overrides.length; i += 2) {
            props.put((String) overrides[i], overrides[i + 1]);
        }
        // The type is taken out of the properties and passed to create as the kind of item.
        String kind = (String) props.remove("type");
        return create(target, kind, callback, ItemChanges.pairs(props));
    }

    @Override
    public void createSignatureFile(BinderFile file, Interactor.Callback<SignatureFile> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(file, callback)) {
            return;
        }
        // Copies into the top level of this binder with no chat entry; the copy is then turned
        // into a signature file by changing its "type".
        String copyId = copyFile(file, mBinderId, null, true, callback);
        if (copyId != null && update(mBinderId, copyId, callback, "type", "signature_file", "sign_status", 0,
                "creator_id", ItemChanges.myMemberId(mBinderId))) {
            done(callback, EntityBase.ref(mBinderId, copyId, SignatureFile.class));
        }
    }

    @Override
    public void rotateFile(BinderFile file, long degrees) {
        rotatePages(file.getPages(), degrees);
    }

    @Override
    public void rotatePages(List<BinderPage> pages, long degrees) {
        // Neither step here has a callback, so failures go unreported to the caller.
        if (refused(mBinderId, null)) {
            return;
        }
        for (BinderPage page : pages) {
            // The sum is folded into 0 to 359, negative turns included. Example: 270 + 180 = 450
            // gives 90; 90 - 270 = -180 gives -180 % 360 = -180, + 360 = 180, % 360 = 180.
            update(page.getObjectId(), page.getId(), null, "rotation", ((page.getRotation() + degrees) % 360 + 360) % 360);
        }
    }

    @Override
    public void setBookmarked(EntityBase fileOrPage, boolean bookmarked, Interactor.Callback<Void> callback) {
        // Unlike the other writes, this one calls update without a refused check.
        if (!ItemChanges.missing(fileOrPage, callback)
                && update(mBinderId, fileOrPage.getId(), callback, "bookmarked", bookmarked)) {
            done(callback, null);
        }
    }

    @Override
    public void requestPublicViewUrl(BinderFolder folder, OnRequestPublicViewUrlCallback callback) {
        share(Collections.singletonList(folder), null, null, null, callback);
    }

    @Override
    public void requestPublicViewUrl(BinderFile file, OnRequestPublicViewUrlCallback callback) {
        share(null, Collections.singletonList(file), null, null, callback);
    }

    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages,
                                     OnRequestPublicViewUrlCallback callback) {
        share(null, files, pages, null, callback);
    }

    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                                   List<String> emails, Object extra, final Interactor.Callback<Void> callback) {
        if (emails == null || emails.isEmpty()) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "no e-mail address");
            return;
        }
        // The URLs are not passed on; the caller only learns that the link was made and sent.
        share(folders, files, pages, emails, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                done(callback, null);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /** Makes a public link to the items (sent to emails when given) and answers its URLs. */
    private void share(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                       List<String> emails, final OnRequestPublicViewUrlCallback callback) {
        // Adapts the Interactor.Callback-based helpers to the URL callback. Only errors are
        // forwarded; success is reported through answerPublicViewUrl.
        Interactor.Callback<Void> failure = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onRequestPublicViewUrlFailed(errorCode, message);
            }
        };
        List<EntityBase> items = new ArrayList<>();
        // Folders, files and pages are checked together; any of the three lists may be null.
        for (List<? extends EntityBase> some : Arrays.asList(folders, files, pages)) {
            if (some != null) {
                items.addAll(some);
            }
        }
        if (items.isEmpty()) {
            failure.onError(MxBinderSdk.ERROR_BAD_REQUEST, "nothing to share");
            return;
        }
        for (EntityBase item : items) {
            if (ItemChanges.missing(item, failure)) {
                return;
            }
        }
        // A random UUID with its hyphens removed, which gives 32 hex characters, identifies the
        // link.
        String token = UUID.randomUUID().toString().replace("-", "");
        if (create(mBinderId, "public_view", failure, "token", token, "folder_ids", ItemChanges.ids(folders),
                "file_ids", ItemChanges.ids(files), "page_ids", ItemChanges.ids(pages),
                "emails", emails == null ? null : new ArrayList<>(emails),
                "creator_id", ItemChanges.myMemberId(mBinderId), "created_time", System.currentTimeMillis()) != null) {
            answerPublicViewUrl(token, callback);
        }
    }

    @Override
    public void cancelUploadingFile(BinderFile file, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(file, callback)) {
            return;
        }
        // Only a server file whose convert status is not uploading is refused. A file that is not
        // on the server is deleted whatever its status.
        if (file.isServerFile() && file.getConvertStatus() != FileImportInteractorImpl.CONVERT_UPLOADING) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "file " + file.getId() + " is not uploading");
            return;
        }
        if (deleteFile(mBinderId, file.getId(), callback)) {
            done(callback, null);
        }
    }

    /**
     * Returns null for a null entity, which operations such as createFolder and subscribeSubFiles
     * store or look up as "folder_id": the top level.
     */
    private static String idOf(EntityBase entity) {
        return entity == null ? null : entity.getId();
    }
}
