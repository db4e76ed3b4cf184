/*
 * Tests a chat's file features on its screen. These cover sharing and downloading a file from its
 * row's popup menu, uploading a name that already exists with its replace-or-keep-both dialog, a
 * photo taken from the add menu, and a vCard shown as a card. The before-hook makes a chat of Ann
 * and Bob, viewed by Ann, and keeps the chat, its controller and its chat tab in fields. Files
 * enter through the app's own interactor or by posting the add-file event on the bus. They are
 * read back through the SDK's file repo.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.binder.ui.util.Answer;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {
    private Chat chat;
    private ChatController controller;
    private ChatFragment tab;

    @Before
    public void openAChat() {
        String bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        chat = ChatFixture.chat("Plans", bob);
        controller = ChatFixture.sdk().createChatController(chat);
        tab = ChatFixture.chatTab(ChatFixture.open(controller));
    }

    /**
     * Writes content to a file named name in the app's cache dir, replacing any earlier one, and
     * returns its absolute path.
     */
    private static String localFile(String name, String content) throws IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file.getAbsolutePath();
    }

    /** A file added to the chat as its file screens add one. */
    private void addFile(String name, String content) throws IOException {
        // The interactor is tied to the chat only through a BinderObject that carries the chat's
        // id.
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getId());
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        // The Answer's result is not read; idle then runs the main-looper work the upload posted.
        files.uploadResourceFile(null, localFile(name, content), name, false, null, new Answer<BinderFile>());
        ChatFixture.idle();
    }

    /** Uploads the path as the chat's add-file menu does (event 123). */
    private static void upload(String path) {
        ActionEvent event = new ActionEvent(null, 123);
        Bundle args = new Bundle();
        args.putString("REQUEST_FROM", "CHAT");
        event.setArguments(args);
        // The event's tag is a mutable ArrayList holding the one path; the REQUEST_FROM argument
        // marks the chat as its source.
        event.setTag(new ArrayList<>(Collections.singletonList(path)));
        BusProvider.getInstance().post(event);
        ChatFixture.idle();
    }

    private List<File> files() {
        Answer<List<File>> files = new Answer<>();
        ChatFixture.sdk().createFileRepo(chat).fetchFiles(null, files);
        // Answer.get returns the files fetched with a null first argument.
        return files.get();
    }

    @Test
    public void aFileIsSharedByItsPublicLinkAndDownloaded() throws IOException {
        // Set first, so both the share link and the download URL are built from this domain, which
        // the assertions check.
        ApplicationDelegate.getInstance().setDomainUrl("https://chat.example.com");
        final List<ShareData> shared = new ArrayList<>();
        controller.setShareActionListener(new ActionListener<ShareData>() {
            @Override
            public void onAction(View view, ShareData data) {
                shared.add(data);
            }
        });
        addFile("report.txt", "numbers");
        // find returns the last row naming the file, so the newest entry.
        int row = ChatFixture.find(tab, "report.txt");

        // popup long-presses the row's message; choosing share calls the controller's listener,
        // which collects the ShareData.
        ChatFixture.choose(ChatFixture.popup(tab, row), ChatPopupMenu.BTN_SHARE);
        assertTrue(shared.get(0).getPublicLink().startsWith("https://chat.example.com/view/"));

        ChatFixture.choose(ChatFixture.popup(tab, row), ChatPopupMenu.BTN_DOWNLOAD);
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request recorded by Robolectric's shadow DownloadManager is the one the
        // download choice made.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertTrue(request.getUri().toString(),
                request.getUri().toString().startsWith("https://chat.example.com/board/" + chat.getId() + "/download?"));
        assertEquals("report.txt", request.getTitle().toString());
    }

    @Test
    public void anUploadOfAKnownNameAsksToReplaceOrKeepBoth() throws IOException {
        String notes = localFile("notes.txt", "first");
        upload(notes);
        // The second upload of the same path is what brings up the dialog.
        upload(notes);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button keeps both files, going from one file to two. The positive button
        // below replaces instead, so the count stays at two.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ChatFixture.idle();
        assertEquals(2, files().size());

        upload(notes);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatFixture.idle();
        assertEquals(2, files().size());
        // the replaced file's entry still names it
        assertTrue(ChatFixture.rows(tab).get(ChatFixture.find(tab, "deleted ")).contains("notes.txt"));
    }

    @Test
    public void aPhotoTakenFromTheAddMenuIsUploaded() throws Exception {
        // Reports a camera on the device before the add menu is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        tab.getView().findViewById(R.id.iv_addbutton).performClick();
        ChatFixture.idle();
        FileImportFragment menu = (FileImportFragment) tab.getChildFragmentManager().findFragmentByTag("add_file_menu");
        RecyclerView list = (RecyclerView) menu.getView().findViewById(R.id.add_file_recyclerView);
        // Binds each menu position into a new holder instead of using laid-out children, then
        // clicks the holder whose label is the camera entry.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder entry = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(entry, i);
            if (tab.getString(R.string.add_file_camera).equals(
                    ((TextView) entry.itemView.findViewById(R.id.item_text)).getText().toString())) {
                entry.itemView.performClick();
            }
        }
        PopupMenu camera = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the camera popup's listener directly with its take_photo item.
        shadowOf(camera).getOnMenuItemClickListener().onMenuItemClick(camera.getMenu().findItem(R.id.take_photo));

        ShadowActivity activity = shadowOf(tab.getActivity());
        // The activity started for a result carries, in EXTRA_OUTPUT, the Uri where the photo must
        // be written.
        Intent shot = activity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // Writes a 40 x 30 JPEG at quality 90 to that path, as a camera would, before the
            // result is delivered.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.receiveResult(shot, Activity.RESULT_OK, null);
        // Polls up to 100 times, 20 ms apart, which is about two seconds, because the upload
        // completes after the result is handled.
        for (int i = 0; i < 100 && files().isEmpty(); i++) {
            Thread.sleep(20);
            ChatFixture.idle();
        }
        assertTrue(files().get(0).getName().startsWith("IMG_"));
        // find throws AssertionError if no row shows the uploaded name.
        ChatFixture.find(tab, files().get(0).getName());
    }

    @Test
    public void aSharedContactShowsAsACard() throws Exception {
        // A vCard with CRLF line ends, whose FN value is the name the card must show.
        addFile("lee.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Lee Wong\r\nN:Wong;Lee;;;\r\nEND:VCARD\r\n");
        String rows = "";
        // Up to 50 rounds 50 ms apart; each round lays the list out at 1080 x 1920 and rereads
        // every row's text.
        for (int i = 0; i < 50 && !rows.contains("Lee Wong"); i++) {
            ChatFixture.layout(ChatFixture.list(tab));
            Thread.sleep(50);
            ChatFixture.idle();
            rows = ChatFixture.rows(tab).toString();
        }
        assertTrue(rows, rows.contains("Lee Wong"));
    }
}
