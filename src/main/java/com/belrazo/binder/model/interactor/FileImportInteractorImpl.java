/*
 * Adds files to a binder by creating core items: a resource item when there is a local path, then
 * the file, then one page built from per-kind size and thumbnail values. The methods that return a
 * JsonResponse go through upload, which makes the file as uploading, clears the upload fields on
 * it and its pages, tells the callback the file, and answers PENDING with the id. createWebFile
 * and createWhiteboardFile make the file as already complete and answer the callback directly.
 * Errors reach the caller's callback through Outcome, which also keeps them for the error
 * response. init must run first to set the binder id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes each file as an item of type "file" with one item of type "page" (and an item of type
 * "resource" holding the local path for an upload). A file being uploaded is "local" with
 * "convert_status" 10; the core keeps no bytes, so its upload ends as soon as the items are made.
 * Posts feed 200 (added a file) unless suppressed.
 */
public class FileImportInteractorImpl extends InteractorBase implements FileImportInteractor {
    /**
     * Posted by make unless suppressFeed is set.
     */
    static final int FEED_FILE_ADDED = 200;
    /**
     * Values stored under page_type.
     */
    static final int PAGE_WHITEBOARD = 0;
    static final int PAGE_IMAGE = 10;
    static final int PAGE_NOTE = 20;
    static final int PAGE_VIDEO = 30;
    static final int PAGE_AUDIO = 40;
    static final int PAGE_WEB_LINK = 60;
    static final int PAGE_LOCATION = 90;
    /**
     * The file's convert_status while it uploads.
     */
    static final int CONVERT_UPLOADING = 10;

    private String mBinderId;
    private OnCustomChatContentListener mCustomChatContentListener;

    /** Tells the caller's callback of an error and keeps it for the response. */
    private static final class Outcome implements Interactor.Callback<Object> {
        /**
         * The caller's callback, possibly null; only errors are passed on to it.
         */
        final Interactor.Callback<BinderFile> callback;
        int errorCode;
        String message;

        Outcome(Interactor.Callback<BinderFile> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(Object response) {
        }

        @Override
        public void onError(int errorCode, String message) {
            // Kept so that upload can build its error response from the last error.
            this.errorCode = errorCode;
            this.message = message;
            if (callback != null) {
                callback.onError(errorCode, message);
            }
        }
    }

    @Override
    public void init(BinderObject binder) {
        mBinderId = binder.getObjectId();
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        mCustomChatContentListener = listener;
    }

    @Override
    public JsonResponse createImageFile(BinderFolder folder, String path, String name, long width, long height,
                                        String thumbnailPath, String originalPath, boolean suppressFeed, Object extra,
                                        Interactor.Callback<BinderFile> callback) {
        // When originalPath is given, it is uploaded in place of path, and path is not used.
        String source = originalPath != null ? originalPath : path;
        return upload(folder, source, name, page(PAGE_IMAGE, width, height, thumbnailPath), suppressFeed, callback);
    }

    @Override
    public JsonResponse createVideoFile(BinderFolder folder, String path, String name, long width, long height,
                                        String backgroundPath, String thumbnailPath, long length, boolean suppressFeed,
                                        Object extra, Interactor.Callback<BinderFile> callback) {
        // The background picture serves as the thumbnail when none is given.
        String thumbnail = thumbnailPath != null ? thumbnailPath : backgroundPath;
        return upload(folder, path, name, page(PAGE_VIDEO, width, height, thumbnail), suppressFeed, callback);
    }

    @Override
    public JsonResponse createLocationFile(BinderFolder folder, String path, String address, long width, long height,
                                           String thumbnailPath, Map<String, String> tags, boolean suppressFeed,
                                           Object extra, Interactor.Callback<BinderFile> callback) {
        Map<String, Object> page = page(PAGE_LOCATION, width, height, thumbnailPath);
        // The address is both the page description and the file's name.
        page.put("description", address);
        // Copied into a new map, so later changes to the caller's map do not reach the page.
        page.put("page_tags", tags == null ? null : new LinkedHashMap<>(tags));
        return upload(folder, path, address, page, suppressFeed, callback);
    }

    @Override
    public JsonResponse createUrlFile(BinderFolder folder, String url, String title, boolean suppressFeed, Object extra,
                                      Interactor.Callback<BinderFile> callback) {
        // A link has no local path, so no resource is made; the title names the file, or the url
        // when the title is null.
        Map<String, Object> page = page(PAGE_WEB_LINK, 0, 0, null);
        page.put("url", url);
        return upload(folder, null, title != null ? title : url, page, suppressFeed, callback);
    }

    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed,
                                           Object extra, Interactor.Callback<BinderFile> callback) {
        // The extension comes from name, else from path; e.g. a null name with path /x/photo.JPG
        // gives JPG.
        String extension = extension(name != null ? name : path);
        // the core holds no bytes: a picture is its page's thumbnail, as the server's conversion makes it
        String thumbnail = extension != null && extension.toLowerCase().matches("png|jpe?g|gif|bmp|webp") ? path : null;
        // A picture extension, matched in lower case (png, jpg, jpeg, gif, bmp, webp), makes the
        // file its own thumbnail and other extensions get none; pageTypeOf then picks a video,
        // audio or picture page.
        return upload(folder, path, name, page(pageTypeOf(extension), 0, 0, thumbnail), suppressFeed, callback);
    }

    @Override
    public void createWebFile(BinderFolder folder, String name, String url, int width, int height,
                              String backgroundPath, boolean suppressFeed, Object extra,
                              Interactor.Callback<BinderFile> callback) {
        // The background picture becomes the page's thumbnail; the int width and height are
        // widened to long.
        Map<String, Object> page = page(PAGE_NOTE, width, height, backgroundPath);
        page.put("url", url);
        // Made as not uploading, so the file has progress 100 and no local flag; when make fails,
        // callback has heard the error through Outcome and fileId is null.
        String fileId = make(folder, null, name, page, false, suppressFeed, new Outcome(callback));
        if (fileId != null) {
            done(callback, EntityBase.ref(mBinderId, fileId, BinderFile.class));
        }
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String name, boolean suppressFeed,
                                     Object extra, Interactor.Callback<BinderFile> callback) {
        String fileId = make(folder, null, name, page(PAGE_WHITEBOARD, width, height, null), false, suppressFeed,
                new Outcome(callback));
        if (fileId != null) {
            done(callback, EntityBase.ref(mBinderId, fileId, BinderFile.class));
        }
    }

    /** Makes the file as uploading, answers PENDING with its id, and ends the upload. */
    private JsonResponse upload(BinderFolder folder, String path, String name, Map<String, Object> page,
                                boolean suppressFeed, Interactor.Callback<BinderFile> callback) {
        // One Outcome collects errors from make and from the first update of the upload.
        Outcome outcome = new Outcome(callback);
        String fileId = make(folder, path, name, page, true, suppressFeed, outcome);
        if (fileId == null) {
            // The error response carries the same code and message the callback has already heard.
            return JsonResponse.error(null, outcome.errorCode, outcome.message);
        }
        // Built before the updates, so PENDING is returned even when finishing the upload fails;
        // in that case the callback has heard the error instead of the file.
        JsonResponse pending = JsonResponse.pending(null, Collections.<String, Object>singletonMap("file_id", fileId));
        // the core holds no bytes: the upload is over once the file is there
        if (update(mBinderId, fileId, outcome, "local", null, "convert_status", null, "total_progress", 100)) {
            // Each page of the file has local cleared; a failure here reaches no one, as the
            // callback is null.
            for (String pageId : ItemChanges.ids(EntityBase.ref(mBinderId, fileId, BinderFile.class).getPages())) {
                update(mBinderId, pageId, null, "local", null);
            }
            // Everything here runs within this call, so the callback hears the file before the
            // caller gets PENDING back.
            done(callback, EntityBase.ref(mBinderId, fileId, BinderFile.class));
        }
        return pending;
    }

    /**
     * Makes the file with its page (and the resource for path) in folder; its id, or null after
     * telling outcome the error. uploading: the file and page are "local" until the upload ends.
     */
    String make(BinderFolder folder, String path, String name, Map<String, Object> page, boolean uploading,
                boolean suppressFeed, Interactor.Callback<?> outcome) {
        // A refused write makes nothing, and outcome has already been told why.
        if (refused(mBinderId, outcome)) {
            return null;
        }
        // Without a name, the file takes the last segment of path; e.g. /sdcard/a/report.pdf gives
        // report.pdf.
        if (name == null && path != null) {
            name = new File(path).getName();
        }
        String extension = extension(name);
        // Strips the dot and extension for the resource name; e.g. report.pdf with extension pdf
        // gives report, and a name without an extension is kept whole.
        String baseName = extension == null ? name : name.substring(0, name.length() - extension.length() - 1);
        long now = System.currentTimeMillis();
        String creatorId = ItemChanges.myMemberId(mBinderId);
        String resourceId = null;
        // The resource is made first so the file can point to it; it learns the file id
        // afterwards.
        if (path != null) {
            resourceId = create(mBinderId, "resource", outcome, "name", baseName, "extension", extension,
                    "content_length", new File(path).length(), "path", path, "creator_id", creatorId);
            if (resourceId == null) {
                return null;
            }
        }
        // An uploading file starts with local true, convert_status 10 and progress 0; otherwise
        // local and convert_status are null and progress is 100.
        String fileId = create(mBinderId, "file", outcome, "name", name, "extension", extension, "created_time", now,
                "folder_id", folder == null ? null : folder.getId(), "original_resource_id", resourceId,
                "local", uploading ? true : null, "convert_status", uploading ? CONVERT_UPLOADING : null,
                "total_progress", uploading ? 0 : 100);
        // Stops when the file create fails or when the resource cannot be linked back to it; items
        // already made stay in the core.
        if (fileId == null || resourceId != null && !update(mBinderId, resourceId, outcome, "file_id", fileId)) {
            return null;
        }
        // The shared fields are added to the caller's page map in place before it is sent.
        page.put("file_id", fileId);
        page.put("created_time", now);
        page.put("creator_id", creatorId);
        // Counts every page in the binder, not just this file's; e.g. with 7 pages already there
        // the new one gets 8.
        page.put("sequence", list(mBinderId, "type", "page").size() + 1);
        page.put("original_resource_id", resourceId);
        page.put("local", uploading ? true : null);
        String pageId = create(mBinderId, "page", outcome, ItemChanges.pairs(page));
        if (pageId == null) {
            return null;
        }
        // The feed lists the one file and its page, and names the resource, which is null when
        // there is no path.
        if (!suppressFeed) {
            postFeed(mBinderId, FEED_FILE_ADDED, "file_id", fileId, "file_ids", Collections.singletonList(fileId),
                    "page_ids", Collections.singletonList(pageId), "resource_id", resourceId, "file_name", name);
        }
        return fileId;
    }

    /**
     * Every page starts from this: type, size and thumbnail, in an insertion-ordered map that
     * callers extend.
     */
    private static Map<String, Object> page(int type, long width, long height, String thumbnailPath) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("page_type", type);
        page.put("width", width);
        page.put("height", height);
        page.put("thumbnail_path", thumbnailPath);
        return page;
    }

    /** The extension of a file name, or null. */
    static String extension(String name) {
        // Takes the text after the last dot. The result is null when there is no dot, when the dot
        // ends the name, or when a slash follows it; e.g. a.b/c and notes. give null, photo.tar.gz
        // gives gz.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 || name.indexOf('/', dot) >= 0 ? null : name.substring(dot + 1);
    }

    /** The page type of an uploaded file by its extension: video, audio, else a picture page. */
    static int pageTypeOf(String extension) {
        // No extension falls back to a picture page.
        if (extension == null) {
            return PAGE_IMAGE;
        }
        // Matched in lower case, so MP4 and mp4 both give a video page; an unlisted extension such
        // as pdf gives a picture page.
        switch (extension.toLowerCase()) {
            case "mp4":
            case "mov":
            case "m4v":
            case "3gp":
            case "webm":
            case "mkv":
            case "avi":
                return PAGE_VIDEO;
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
            case "amr":
            case "ogg":
                return PAGE_AUDIO;
            default:
                return PAGE_IMAGE;
        }
    }
}
