/*
 * Tests the file and folder interactor and the import interactor against a connected core from
 * CoreFixture, with u1 signed in and a member at access type 200 of a binder named Plans. The
 * tests cover folder create, rename and delete, imports and their PENDING response, listener and
 * signature-file events, moving and copying files across binders, public links and cancelling
 * uploads. Most checks read the core's items directly, above all the feed items each step posts,
 * whose feed_type lists are asserted in order. Tests change u1's access type to 100 and back by
 * updating the member item, to show which requests need write access.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileFolderInteractorTest {
    private CoreFixture fx;
    private String binderId;
    private String memberId;

    @Before
    public void setUp() {
        fx = new CoreFixture("u1");
        binderId = fx.binder("Plans");
        memberId = fx.member(binderId, "u1", 200);
    }

    /**
     * Either callback may be null; init ties the interactor to the binder so its requests and
     * events concern that binder.
     */
    private BinderFileFolderInteractor folders(Object fileFolderCallback,
                                               BinderFileFolderInteractor.OnSignatureFileCallback signatureCallback) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(EntityBase.ref(binderId, binderId, BinderObject.class), fileFolderCallback, signatureCallback);
        return interactor;
    }

    /**
     * Takes a binder id so an import could target any binder; every call here uses binderId.
     */
    private FileImportInteractor importer(String binder) {
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(EntityBase.ref(binder, binder, BinderObject.class));
        return interactor;
    }

    private List<Long> feedTypes(String binder) {
        List<Long> types = new ArrayList<>();
        for (JsonResponseData feed : fx.items(binder, "type", "feed")) {
            types.add(feed.longValueWithKey("feed_type"));
        }
        return types;
    }

    /**
     * Imports the local path /sdcard/name into the folder, or the top level when folder is null,
     * and returns the file the callback got; the result is null if the import fails.
     */
    private BinderFile upload(String name, BinderFolder folder) {
        CoreFixture.Result<BinderFile> made = new CoreFixture.Result<>();
        importer(binderId).uploadResourceFile(folder, "/sdcard/" + name, name, false, null, made);
        return made.value;
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedByWritersOnly() {
        // At access type 100 u1 cannot write, so the folder create is refused with 403 and no
        // folder item is made.
        fx.send("UPDATE_ITEM", binderId, "item_id", memberId, "access_type", 100);
        CoreFixture.Result<BinderFolder> refused = new CoreFixture.Result<>();
        folders(null, null).createFolder("Taxes", null, refused);
        assertEquals(403, refused.errorCode);
        assertTrue(fx.items(binderId, "type", "folder").isEmpty());

        fx.send("UPDATE_ITEM", binderId, "item_id", memberId, "access_type", 200);
        BinderFileFolderInteractor interactor = folders(null, null);
        CoreFixture.Result<BinderFolder> made = new CoreFixture.Result<>();
        interactor.createFolder("Taxes", null, made);
        CoreFixture.Result<BinderFolder> sub = new CoreFixture.Result<>();
        interactor.createFolder("2023", made.value, sub);
        BinderFile receipt = upload("receipt.pdf", sub.value);
        CoreFixture.Result<List<BinderFolder>> top = new CoreFixture.Result<>();
        // With a null parent only top-level folders come back, so the nested 2023 folder is not
        // listed.
        interactor.subscribeSubFolders(null, top);
        assertEquals(Collections.singletonList(made.value), top.value);
        assertEquals(made.value, sub.value.getParent());

        interactor.renameFolder(made.value, "Tax", new CoreFixture.Result<Void>());
        CoreFixture.Result<Void> notEmpty = new CoreFixture.Result<>();
        // With false a folder that still holds a subfolder and a file is not deleted and the call
        // fails with 400; with true it goes with everything inside.
        interactor.deleteFolder(made.value, false, notEmpty);
        assertEquals(400, notEmpty.errorCode);
        CoreFixture.Result<Void> deleted = new CoreFixture.Result<>();
        interactor.deleteFolder(made.value, true, deleted);

        assertTrue(deleted.completed);
        assertTrue(fx.items(binderId, "type", "folder").isEmpty());
        // The receipt object reads the deletion too, and no page item is left in the binder.
        assertTrue(receipt.isDeleted());
        assertTrue(fx.items(binderId, "type", "page").isEmpty());
        assertEquals(Arrays.asList(700L, 700L, 200L, 701L, 702L), feedTypes(binderId));
        // The 702 feed carries folder_name "Tax", the name after the rename.
        assertEquals("Tax", fx.items(binderId, "type", "feed", "feed_type", 702).get(0).stringValueWithKey("folder_name"));
    }

    @Test
    public void anImportAnswersPendingWithTheFileItMadeWithItsPage() {
        CoreFixture.Result<BinderFile> made = new CoreFixture.Result<>();
        // The call returns a PENDING response whose file_id matches the BinderFile the callback
        // gets.
        JsonResponse response = importer(binderId).createImageFile(null, "/sdcard/DCIM/cat.jpg", null, 640, 480,
                "/cache/cat_thumb.jpg", null, false, null, made);

        assertEquals(JsonResponse.ResponseCodeType.PENDING, response.getCodeType());
        BinderFile file = made.value;
        assertEquals(file.getId(), response.getDatas().stringValueWithKey("file_id"));
        // Name and extension come from the last path segment, since no name was passed: cat.jpg
        // and jpg.
        assertEquals("cat.jpg", file.getName());
        assertEquals("jpg", file.getExtension());
        assertTrue(file.isServerFile());
        BinderPage page = file.getFirstPage();
        assertEquals(10, page.getType());
        assertEquals(640f, page.getWidth(), 0);
        assertEquals("/cache/cat_thumb.jpg", page.getThumbnailPath());
        // The original resource item keeps the local path the image came from.
        assertEquals("/sdcard/DCIM/cat.jpg", fx.read(binderId, file.getOriginalResource().getId()).stringValueWithKey("path"));
        JsonResponseData feed = fx.items(binderId, "type", "feed").get(0);
        assertEquals(200, feed.longValueWithKey("feed_type"));
        assertEquals(file.getId(), feed.stringValueWithKey("file_id"));

        // an attachment's upload posts nothing; a viewer's is refused with the error as response
        importer(binderId).createUrlFile(null, "https://example.com", "Example", true, null, made);
        // The URL file's first page has type 60, against 10 for the image above, and the binder
        // still holds only the image's feed.
        assertEquals(60, made.value.getFirstPage().getType());
        assertEquals(1, feedTypes(binderId).size());
        fx.send("UPDATE_ITEM", binderId, "item_id", memberId, "access_type", 100);
        CoreFixture.Result<BinderFile> refused = new CoreFixture.Result<>();
        response = importer(binderId).createVideoFile(null, "/sdcard/a.mp4", null, 1, 1, null, null, 5000, false, null, refused);
        assertEquals(JsonResponse.ResponseCodeType.ERROR, response.getCodeType());
        assertEquals(403, refused.errorCode);
        // The refused video import made no file: only the image and the URL files exist.
        assertEquals(2, fx.items(binderId, "type", "file").size());
    }

    @Test
    public void theListenerHearsFilesPagesAndSubscribedSignatureFilesUntilCleanup() {
        final List<String> heard = new ArrayList<>();
        BinderFileFolderInteractor.OnBinderFileFolderCallback listener = new RecordingListener(heard);
        BinderFileFolderInteractor.OnSignatureFileCallback signatures = new BinderFileFolderInteractor.OnSignatureFileCallback() {
            @Override
            public void onSignatureFilesCreated(List<SignatureFile> files) {
                heard.add("sign created");
            }

            @Override
            public void onSignatureFilesUpdated(List<SignatureFile> files) {
                heard.add("sign updated");
            }

            @Override
            public void onSignatureFilesDeleted(List<SignatureFile> files) {
                heard.add("sign deleted");
            }
        };
        BinderFileFolderInteractor interactor = folders(listener, signatures);
        // Everything before "sign updated" in the expected list comes from this upload and the
        // signature file item made next.
        BinderFile file = upload("plan.pdf", null);
        String signId = fx.item(binderId, "signature_file", "name", "Lease");
        // Signature-file events reach the second callback only from here on; the expected list has
        // no "sign created" for the file made just above.
        interactor.subscribeSignatureFiles(null);
        fx.send("UPDATE_ITEM", binderId, "item_id", signId, "sign_status", 20);
        interactor.renameFile(file, "plan v2.pdf", new CoreFixture.Result<Void>());
        // Deleting the file is heard as its page deleted, then the file deleted.
        interactor.deleteFiles(Collections.singletonList(file), new CoreFixture.Result<Void>());
        interactor.cleanup();
        // After cleanup this upload is not heard, though it still posts its feed, the final 200 in
        // the feed list.
        upload("late.pdf", null);

        assertEquals(Arrays.asList("file created", "page created", "file updated", "page updated", "sign updated",
                "file updated", "page deleted", "file deleted"), heard);
        assertEquals(Arrays.asList(200L, 270L, 250L, 200L), feedTypes(binderId));
        CoreFixture.Result<Void> gone = new CoreFixture.Result<>();
        // A new interactor renaming the deleted file is refused with 404.
        folders(null, null).renameFile(file, "x", gone);
        assertEquals(404, gone.errorCode);
    }

    @Test
    public void filesMoveToAFolderAndCopyIntoAnotherBinderWithTheirPages() {
        BinderFileFolderInteractor interactor = folders(null, null);
        CoreFixture.Result<BinderFolder> folder = new CoreFixture.Result<>();
        interactor.createFolder("Drafts", null, folder);
        BinderFile file = upload("plan.pdf", null);
        // Moving posts a feed of type 272, and the same file object then reports the folder as its
        // parent.
        interactor.moveFiles(Collections.singletonList(file), folder.value, null, new CoreFixture.Result<Void>());
        assertEquals(folder.value, file.getParent());
        assertEquals(272, fx.items(binderId, "type", "feed", "feed_type", 272).get(0).longValueWithKey("feed_type"));

        String otherId = fx.binder("Other");
        String otherMember = fx.member(otherId, "u1", 100);
        UserBinder other = UserBinder.of(otherId);
        CoreFixture.Result<List<BinderFile>> refused = new CoreFixture.Result<>();
        // u1 holds only access type 100 in the other binder, so copying into it is refused with
        // 403.
        interactor.copyFiles(Collections.singletonList(file), other, null, false, refused);
        assertEquals(403, refused.errorCode);

        fx.send("UPDATE_ITEM", otherId, "item_id", otherMember, "access_type", 200);
        CoreFixture.Result<List<BinderFile>> copied = new CoreFixture.Result<>();
        interactor.copyFiles(Collections.singletonList(file), other, null, false, copied);
        // made for the target binder, and told the source binder: the same copy
        BinderFileFolderInteractor intoOther = new BinderFileFolderInteractorImpl();
        intoOther.init(EntityBase.ref(otherId, otherId, BinderObject.class), null, null);
        CoreFixture.Result<List<BinderFile>> copiedAgain = new CoreFixture.Result<>();
        // An interactor on the other binder copies the file with the source binder as the
        // argument; its copy still lands in the other binder.
        intoOther.copyFiles(Collections.singletonList(file), UserBinder.of(binderId), null, true, false, null, copiedAgain);

        // The first copy lands at the other binder's top level with its one page, and its original
        // resource keeps the source path.
        BinderFile copy = copied.value.get(0);
        assertEquals(otherId, copy.getObjectId());
        assertEquals("plan.pdf", copy.getName());
        assertNull(copy.getParent());
        assertEquals(1, copy.getPageCount());
        assertEquals("/sdcard/plan.pdf", fx.read(otherId, copy.getOriginalResource().getId()).stringValueWithKey("path"));
        assertEquals(otherId, copiedAgain.value.get(0).getObjectId());
        // Two file copies now sit in the other binder, which holds a single feed, while the source
        // binder still has its one file.
        assertEquals(2, fx.items(otherId, "type", "file").size());
        assertEquals(1, fx.items(otherId, "type", "feed").size());
        assertEquals(1, fx.items(binderId, "type", "file").size());
    }

    @Test
    public void aPublicLinkCarriesItsTokenOnTheHostsDomainAndRecordsWhomItWasMailedTo() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.getInstance().setDomainUrl("https://chat.example.com");
        BinderFile file = upload("plan.pdf", null);
        final String[] urls = new String[3];
        final int[] failed = new int[1];
        OnRequestPublicViewUrlCallback callback = new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                urls[0] = viewUrl;
                urls[2] = downloadUrl;
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                failed[0] = errorCode;
            }
        };
        BinderFileFolderInteractor interactor = folders(null, null);
        // A file id that does not exist is answered through the failure callback with 404.
        interactor.requestPublicViewUrl(EntityBase.ref(binderId, "nope", BinderFile.class), callback);
        assertEquals(404, failed[0]);

        interactor.requestPublicViewUrl(file, callback);
        String token = fx.items(binderId, "type", "public_view").get(0).stringValueWithKey("token");
        assertTrue(urls[2].endsWith("&t=" + token));
        assertEquals("https://chat.example.com/view/" + token, urls[0]);

        CoreFixture.Result<Void> mailed = new CoreFixture.Result<>();
        // Mailing a link to the file's pages creates a second public_view item that records the
        // addresses and the ids of the pages.
        interactor.emailPublicViewUrl(null, null, file.getPages(), Arrays.asList("bo@example.com"), null, mailed);
        assertTrue(mailed.completed);
        JsonResponseData link = fx.items(binderId, "type", "public_view").get(1);
        assertEquals(Collections.singletonList("bo@example.com"), link.valueWithKey("emails"));
        assertEquals(Collections.singletonList(file.getFirstPage().getId()), link.valueWithKey("page_ids"));
    }

    @Test
    public void onlyAFileStillUploadingCanBeCancelled() {
        BinderFile done = upload("plan.pdf", null);
        // The test treats an item made with local true and convert_status 10 as a file still
        // uploading.
        String uploadingId = fx.item(binderId, "file", "name", "big.mov", "local", true, "convert_status", 10);
        BinderFileFolderInteractor interactor = folders(null, null);

        CoreFixture.Result<Void> notUploading = new CoreFixture.Result<>();
        // A finished upload cannot be cancelled: the call fails with 400 and the file stays.
        interactor.cancelUploadingFile(done, notUploading);
        CoreFixture.Result<Void> cancelled = new CoreFixture.Result<>();
        interactor.cancelUploadingFile(EntityBase.ref(binderId, uploadingId, BinderFile.class), cancelled);

        assertEquals(400, notUploading.errorCode);
        assertFalse(done.isDeleted());
        assertTrue(cancelled.completed);
        // The cancelled upload's item is gone, so read answers null.
        assertNull(fx.read(binderId, uploadingId));
    }

    /**
     * Records file, folder and page events as short strings in the shared list; the file-order and
     * page-order events record nothing.
     */
    private static final class RecordingListener implements BinderFileFolderInteractor.OnBinderFileFolderCallback {
        private final List<String> heard;

        RecordingListener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onBinderFilesCreated(List<BinderFile> files) {
            heard.add("file created");
        }

        @Override
        public void onBinderFilesUpdated(List<BinderFile> files) {
            heard.add("file updated");
        }

        @Override
        public void onBinderFilesDeleted(List<BinderFile> files) {
            heard.add("file deleted");
        }

        @Override
        public void onBinderFileOrderUpdated(BinderFolder folder) {
        }

        @Override
        public void onBinderFoldersCreated(List<BinderFolder> folders) {
            heard.add("folder created");
        }

        @Override
        public void onBinderFoldersUpdated(List<BinderFolder> folders) {
            heard.add("folder updated");
        }

        @Override
        public void onBinderFoldersDeleted(List<BinderFolder> folders) {
            heard.add("folder deleted");
        }

        @Override
        public void onBinderPagesCreated(List<BinderPage> pages) {
            heard.add("page created");
        }

        @Override
        public void onBinderPagesUpdated(List<BinderPage> pages) {
            heard.add("page updated");
        }

        @Override
        public void onBinderPagesDeleted(List<BinderPage> pages) {
            heard.add("page deleted");
        }

        @Override
        public void onBinderPageOrderUpdated() {
        }
    }
}
