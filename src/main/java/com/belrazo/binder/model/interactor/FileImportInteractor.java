package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.Map;

/**
 * Adds files to a binder: pictures, videos, locations, links, web notes, whiteboards and any
 * local file. Each goes into folder (null: the top level) as a file with its page. suppressFeed:
 * no "added a file" entry in the chat (for files made to be attached). extra: unused.
 * <p>
 * The methods that return a JsonResponse upload a local file (or have the server fetch a link):
 * they answer PENDING with the new file's id under "file_id" once the file is made and its upload
 * left to run; the callback hears the file when the upload is done, or the error (the response is
 * then the error too).
 */
public interface FileImportInteractor {

    void init(BinderObject binder);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /** originalPath: the original to keep instead of path (a GIF), or null. */
    JsonResponse createImageFile(BinderFolder folder, String path, String name, long width, long height,
                                 String thumbnailPath, String originalPath, boolean suppressFeed, Object extra,
                                 Interactor.Callback<BinderFile> callback);

    /** length: the video's duration. */
    JsonResponse createVideoFile(BinderFolder folder, String path, String name, long width, long height,
                                 String backgroundPath, String thumbnailPath, long length, boolean suppressFeed,
                                 Object extra, Interactor.Callback<BinderFile> callback);

    /** tags: the page tags, with the place under "geo_location". */
    JsonResponse createLocationFile(BinderFolder folder, String path, String address, long width, long height,
                                    String thumbnailPath, Map<String, String> tags, boolean suppressFeed,
                                    Object extra, Interactor.Callback<BinderFile> callback);

    JsonResponse createUrlFile(BinderFolder folder, String url, String title, boolean suppressFeed, Object extra,
                               Interactor.Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed, Object extra,
                                    Interactor.Callback<BinderFile> callback);

    /** A web note named name, from url (a page or a local HTML file). */
    void createWebFile(BinderFolder folder, String name, String url, int width, int height, String backgroundPath,
                       boolean suppressFeed, Object extra, Interactor.Callback<BinderFile> callback);

    void createWhiteboardFile(BinderFolder folder, int width, int height, String name, boolean suppressFeed,
                              Object extra, Interactor.Callback<BinderFile> callback);
}
