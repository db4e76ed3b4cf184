/*
 * Drives a chat's Files tab through Robolectric the way a user would. Before each test it starts
 * the SDK, signs in, creates a group chat, attaches the chat fragment to a bare AppCompatActivity
 * and switches to the file tab. Tests act on the tab's rows, dialogs, popup menus and started
 * intents. Each result is checked two ways: by the names the tab's adapter shows, and by the
 * server-side file listing with each file's parent folder. Helpers idle the main looper after each
 * action so posted UI work runs before asserting, and waitForFiles polls for files that arrive
 * later.
 */
package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.location.google.map.LocationServiceProviderImpl;
import com.belrazo.binder.ui.util.Answer;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The Files tab of a chat's screen as the SDK makes it (ChatController.createChatFragment), used as
 * a new user would: folders, files added into the open folder, moves, and the add-file entries.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabJobsTest {
    /**
     * Id of the group chat made in setup, used to list its files and to create folders directly,
     * outside the UI.
     */
    private String binderId;
    private BinderFragment screen;
    private FilesFragment tab;

    @Before
    public void openFilesTab() {
        // Declares a camera on the device before the screen is built; the first test reaches the
        // camera entry of the add-file panel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        BelrazoSdk sdk = BelrazoSdk.start(RuntimeEnvironment.getApplication());
        ApplicationDelegate.getInstance().setLocationServiceFactory(LocationServiceProviderImpl::new);
        sdk.signIn("zoe", "Zoe Park", "zoe@example.com", new Answer<Void>());
        Answer<Chat> chat = new Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", chat);
        binderId = chat.get().getId();
        ChatController controller = sdk.createChatController(chat.get());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen = (BinderFragment) controller.createChatFragment();
        // commitNow attaches the fragment at once, so its views exist before the controller
        // switches tabs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        controller.switchTab(ChatController.TabConstants.FILE);
        // Lets the tab switch run before the tab is fetched; without it getTab may see the tab
        // before it is set up.
        ShadowLooper.idleMainLooper();
        tab = (FilesFragment) screen.getTab(ChatController.TabConstants.FILE);
    }

    /**
     * Read from the list on every call, so it always reflects the rows currently shown.
     */
    private FilesAdapter adapter() {
        return (FilesAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Names in adapter order; position 0 is the first row, which in a fresh chat is the New Folder
     * row.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            names.add(adapter().getItem(i).getName());
        }
        return names;
    }

    /**
     * Lays the list out at 480 x 4000 so the RecyclerView binds holders for the rows; a row that
     * is not laid out, or a name not listed (indexOf gives -1), has no holder and the call fails.
     */
    private View row(String name) {
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 480, 4000);
        return list().findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
    }

    /**
     * Idles first so the dialog fragment shown by the previous click is attached and can be found
     * by tag; button1 is the dialog's positive button, and the final idle applies its result.
     */
    private void answer(String tag, String text) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) tab.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Label of the folder the tab has open.
     */
    private String folderShown() {
        return ((TextView) tab.getView().findViewById(R.id.btn_folder_name)).getText().toString();
    }

    /**
     * Makes a folder through the interactor, not the UI, rooted at the chat's binder object.
     */
    private BinderFolder folder(String name) {
        Answer<BinderFolder> folder = new Answer<>();
        BinderFileFolderInteractorImpl folders = new BinderFileFolderInteractorImpl();
        folders.init(EntityBase.ref(binderId, binderId, BinderObject.class), null, null);
        folders.createFolder(name, null, folder);
        return folder.get();
    }

    /** The chat's files, the newest last. */
    private List<BinderFile> files() {
        List<BinderFile> files = new ArrayList<>();
        // Asks the server for the binder's items of type file and turns each item_id into a file
        // reference.
        for (JsonResponseData item : ApiCalls.send("LIST_ITEMS", binderId, "type", "file").getDatas().datasWithKey("items")) {
            files.add(EntityBase.ref(binderId, item.stringValueWithKey("item_id"), BinderFile.class));
        }
        return files;
    }

    /** Opens the add-file panel and taps the entry labelled label. */
    private void entry(int label) {
        // Opens the panel anew on every call.
        tab.getView().findViewById(R.id.btn_add_file).performClick();
        RecyclerView entries = (RecyclerView) tab.getView().findViewById(R.id.add_file_recyclerView);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            // Each cell is created and bound by hand rather than taken from layout, so every entry
            // is checked whether or not it would fit on screen; the first cell whose text matches
            // the label is clicked.
            RecyclerView.ViewHolder cell = entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(cell, i);
            if (tab.getString(label).equals(((TextView) cell.itemView.findViewById(R.id.item_text)).getText().toString())) {
                cell.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No entry carried that label.
        throw new AssertionError("no entry " + tab.getString(label));
    }

    private void waitForFiles(int count) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about 2 s, stopping once count is reached; the exact check
        // then also fails if there are more files than expected.
        for (int i = 0; i < 100 && files().size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, files().size());
    }

    @Test
    public void aFolderMadeFromItsRowTakesThePhotoTakenAndTheFilePickedInsideIt() throws Exception {
        assertEquals(tab.getString(R.string.New_Folder), names().get(0));
        // The New Folder row's view is itself a TextView, shown with a "+ " prefix.
        assertEquals("+ " + tab.getString(R.string.New_Folder), ((TextView) row(names().get(0))).getText().toString());
        row(names().get(0)).performClick();
        // Once the name is confirmed, the tab has the new folder open.
        answer("create_folder_dlg", "Trips");
        assertEquals("Trips", folderShown());

        entry(R.string.add_file_camera);
        PopupMenu camera = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the take-photo item, as a tap on it would.
        shadowOf(camera).getOnMenuItemClickListener().onMenuItemClick(camera.getMenu().findItem(R.id.take_photo));
        ShadowActivity host = shadowOf(screen.getActivity());
        Intent shot = host.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Plays the camera app: writes a 40 x 30 JPEG to the path the capture intent names as
        // EXTRA_OUTPUT. The result comes back with no data, so the photo is found only at that
        // path.
        try (FileOutputStream out = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.receiveResult(shot, Activity.RESULT_OK, null);
        waitForFiles(1);

        // The Files entry starts a content pick for any type.
        entry(R.string.Files);
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("*/*", pick.getType());
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("milk".getBytes("UTF-8"));
        }
        // Hands back a file: URI to a small text file as the picked content.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        waitForFiles(2);

        // Both the photo and the picked file went into Trips and are listed in the open folder.
        for (BinderFile file : files()) {
            assertEquals("Trips", file.getParent().getName());
            assertTrue(names().contains(file.getName()));
        }
    }

    @Test
    public void aFileMovedToAnotherFolderLeavesTheOpenFolderAtOnce() throws Exception {
        // Both folders and the upload are made outside the tab; only Specs holds a file.
        BinderFolder specs = folder("Specs");
        folder("Old");
        FilesFragmentTest.upload(binderId, specs, "a.pdf");
        row("Specs").performClick();
        assertTrue(names().contains("a.pdf"));

        // The info icon opens a list dialog of actions; the one whose text is the Move to label is
        // clicked.
        row("a.pdf").findViewById(R.id.iv_info).performClick();
        ListView actions = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < actions.getCount(); i++) {
            if (tab.getString(R.string.Move_to).equals(String.valueOf(actions.getItemAtPosition(i)))) {
                actions.performItemClick(null, i, actions.getItemIdAtPosition(i));
            }
        }
        ShadowLooper.idleMainLooper();
        // The folder chooser is started from the application, so it is built here from that
        // intent; its content fragment's view is a ListView of folder names.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MXStackActivity chooser = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        ListView folders = (ListView) chooser.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Old".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();

        // The move shows on the server, yet the tab keeps Specs open and drops a.pdf from it
        // without the folder being reopened.
        assertEquals("Old", files().get(0).getParent().getName());
        assertEquals("Specs", folderShown());
        assertFalse(names().contains("a.pdf"));
    }

    @Test
    public void theOptionSheetMakesAFolderWhereTheWhiteboardAndLocationEntriesFileABoardAndAPlace() throws Exception {
        // The options button shows a FileOptionDialog tagged file_options in the tab's child
        // fragment manager.
        tab.getView().findViewById(R.id.btn_file_options).performClick();
        ShadowLooper.idleMainLooper();
        FileOptionDialog sheet = (FileOptionDialog) tab.getChildFragmentManager().findFragmentByTag("file_options");
        ListView options = (ListView) sheet.getView().findViewById(android.R.id.list);
        assertEquals(4, options.getCount());
        // Position 1 of the four options, clicked with ITEM_NEW_FOLDER as its id.
        options.performItemClick(null, 1, FileOptionDialog.ITEM_NEW_FOLDER);
        answer("create_folder_dlg", "Boards");
        assertEquals("Boards", folderShown());

        // No wait here: the whiteboard is already listed once the entry's click and the looper
        // idle have run.
        entry(R.string.Whiteboard);
        assertEquals(1, files().size());
        assertEquals(0, files().get(0).getFirstPage().getType());
        assertEquals("Boards", files().get(0).getParent().getName());
        assertTrue(names().contains(files().get(0).getName()));

        entry(R.string.Location);
        // The location entry starts a picker for a result; the test then plays the picker, writing
        // a 60 x 40 PNG snapshot and returning an MXPlace under the "place" extra.
        ShadowActivity host = shadowOf(screen.getActivity());
        Intent picker = host.getNextStartedActivityForResult().intent;
        assertEquals(LocationFragment.class.getName(), picker.getStringExtra("primary_fragment_clazz"));
        File snapshot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "place.png");
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MXPlace place = new MXPlace();
        place.setTitle("Harbour");
        place.setAddress("1 Quay Street");
        place.setOriginalPath(snapshot.getPath());
        host.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("place", place));
        waitForFiles(2);
        // The place is the second file and lands in the open folder, not at the top level.
        assertEquals(90, files().get(1).getFirstPage().getType());
        assertEquals("Boards", files().get(1).getParent().getName());
    }

    @Test
    public void aWebNoteIsFiledWithItsTextAndAWebClipWithItsTitleInTheOpenFolder() throws Exception {
        BinderFolder links = folder("Links");
        // Opening Links makes it the target of the two entries below.
        row("Links").performClick();

        entry(R.string.add_file_web_note);
        // The web note editor is started from the application, so it is built here from that
        // intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebNoteActivity notes = Robolectric.buildActivity(WebNoteActivity.class, started).setup().get();
        // the editor's page reports what is typed through its script bridge
        Object bridge = shadowOf((android.webkit.WebView) notes.findViewById(R.id.webnote_editor)).getJavascriptInterface("WEditor");
        // Calls the bridge's onChange(String) by reflection; setAccessible lets the call through
        // even if the bridge class is not public.
        java.lang.reflect.Method typed = bridge.getClass().getMethod("onChange", String.class);
        typed.setAccessible(true);
        typed.invoke(bridge, "<p>Packing list</p><p>boots</p>");
        // Saving finishes the activity and files the note; its name is the text of the first
        // paragraph.
        notes.findViewById(R.id.btn_right_text).performClick();
        assertTrue(notes.isFinishing());
        assertEquals("Packing list", files().get(0).getName());
        assertEquals(links, files().get(0).getParent());

        entry(R.string.add_file_web_clip);
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MXStackActivity clipper = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        // The form's fields are reached by position: child 0 takes the URL, child 1 the title, and
        // child 2 is clicked to submit, so this depends on the order of the form's children.
        ViewGroup form = (ViewGroup) ((WebClipFragment) clipper.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getView();
        ((EditText) form.getChildAt(0)).setText("https://example.com/boots");
        ((EditText) form.getChildAt(1)).setText("Hiking boots");
        form.getChildAt(2).performClick();
        assertTrue(clipper.isFinishing());
        // The clip is second in the listing, after the web note.
        BinderFile clip = files().get(1);
        assertEquals("Hiking boots", clip.getName());
        assertEquals("https://example.com/boots", clip.getFirstPage().getUrl());
        assertEquals(links, clip.getParent());
        assertTrue(names().containsAll(java.util.Arrays.asList("Packing list", "Hiking boots")));
    }
}
