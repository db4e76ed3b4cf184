/*
 * Tests the file and folder repos of one chat. The chat's content is made below the SDK: a folder
 * through the model's file-folder interactor, and two files sent straight to the server, one in
 * that folder and one at the root. The repos then list, rename, share and delete these items.
 * Every check reads the state again through a fresh fetch.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesFoldersTest {

    /**
     * Names of the files directly in folder; a null folder means the chat's root, as the b.pdf
     * assertions show.
     */
    private static List<String> fileNames(FileRepo repo, Folder folder) {
        SdkFixture.Answer<List<File>> answer = new SdkFixture.Answer<>();
        repo.fetchFiles(folder, answer);
        List<String> names = new ArrayList<>();
        for (File file : answer.get()) {
            names.add(file.getName());
        }
        return names;
    }

    private static List<Folder> folders(FolderRepo repo) {
        SdkFixture.Answer<List<Folder>> answer = new SdkFixture.Answer<>();
        // Null asks for the top-level folders.
        repo.fetchFolders(null, answer);
        return answer.get();
    }

    @Test
    public void aChatsFilesAndFoldersAreFetchedRenamedSharedAndDeleted() {
        BelrazoSdk sdk = SdkFixture.start();
        SdkFixture.signInNew("Ann");
        // The share links are expected to start with this domain.
        ApplicationDelegate.getInstance().setDomainUrl("https://chat.example.com");
        SdkFixture.Answer<Chat> created = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", created);
        String binderId = created.get().getId();
        BinderFileFolderInteractor model = new BinderFileFolderInteractorImpl();
        // Points the interactor at the chat's binder, whose id is the chat id.
        model.init(EntityBase.ref(binderId, binderId, BinderObject.class), null, null);
        SdkFixture.Done<BinderFolder> folder = new SdkFixture.Done<>();
        // Done fails the test on error and holds the new folder, whose id places a.pdf inside it.
        model.createFolder("Specs", null, folder);
        // The server holds the uploaded files (the stand-in is seeded as an upload leaves it).
        ApiCalls.send("CREATE_ITEM", binderId, "type", "file", "name", "a.pdf", "folder_id", folder.value.getId());
        // With no folder_id, b.pdf lands at the root.
        ApiCalls.send("CREATE_ITEM", binderId, "type", "file", "name", "b.pdf");
        FileRepo files = sdk.createFileRepo(created.get());
        FolderRepo folderRepo = sdk.createFolderRepo(created.get());
        Folder specs = folders(folderRepo).get(0);
        assertEquals("Specs", specs.getName());
        assertEquals(Collections.singletonList("a.pdf"), fileNames(files, specs));
        assertEquals(Collections.singletonList("b.pdf"), fileNames(files, null));

        // Taken after the root fetch, whose only file is b.pdf.
        File b = files.getList().get(0);
        files.renameFile(b, "c.pdf", new SdkFixture.Answer<Void>());
        folderRepo.renameFolder(specs, "Docs", new SdkFixture.Answer<Void>());
        assertEquals(Collections.singletonList("c.pdf"), fileNames(files, null));
        assertEquals("Docs", folders(folderRepo).get(0).getName());

        // b and specs are the objects read before the renames, and sharing and deleting use them
        // as they are.
        SdkFixture.Answer<ShareData> sharedFile = new SdkFixture.Answer<>();
        files.shareFiles(Collections.singletonList(b), sharedFile);
        assertTrue(sharedFile.get().getPublicLink().startsWith("https://chat.example.com/view/"));
        SdkFixture.Answer<ShareData> sharedFolder = new SdkFixture.Answer<>();
        folderRepo.shareFolders(Collections.singletonList(specs), sharedFolder);
        assertTrue(sharedFolder.get().getPublicLink().startsWith("https://chat.example.com/view/"));

        files.deleteFiles(Collections.singletonList(b), new SdkFixture.Answer<Void>());
        folderRepo.deleteFolder(specs, new SdkFixture.Answer<Void>());
        // Empty lists are expected once both are deleted; deleting the folder that held a.pdf
        // leaves no folder at all.
        assertEquals(Collections.<String>emptyList(), fileNames(files, null));
        assertTrue(folders(folderRepo).isEmpty());
    }
}
