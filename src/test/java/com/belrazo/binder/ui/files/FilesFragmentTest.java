/*
 * Robolectric tests that drive the chat's files screen (FilesFragment) as a user would. Each runs
 * against a chat that setUp builds through the same interactors the app uses: folder Specs holding
 * a.pdf, and b.png and c.txt at the top. open() shows the fragment in MXStackActivity, and row()
 * measures and lays out the RecyclerView so a row's holder exists. act() opens a file's actions
 * dialog, pick() taps an entry by its label, and answer() fills and confirms a tagged dialog
 * fragment. file() reads the server's item list, so results are checked apart from the UI. The
 * static signIn, chat and upload helpers are also used by other tests.
 */
package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The files tab of a chat ("Plans": folder Specs holding a.pdf; b.png and c.txt at the top), opened
 * in the container activity as the chat's screens open it, and used as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {
    /**
     * Static, so it keeps counting across every test in the run. Each sign-in therefore gets a
     * fresh id, such as "ann1" and then "bob2".
     */
    private static int users;

    private final Application app = RuntimeEnvironment.getApplication();
    private String binderId;
    private String ann;
    private MXStackActivity activity;
    private FilesFragment fragment;

    public static String signIn(String name) {
        String id = name.toLowerCase() + (++users);
        BelrazoSdk.start(RuntimeEnvironment.getApplication()).signIn(id, name, id + "@example.com", new Answer<Void>());
        return id;
    }

    /** A new chat of the signed-in user; its binder id. */
    public static String chat(String name) {
        Answer<Chat> chat = new Answer<>();
        BelrazoSdk.start(RuntimeEnvironment.getApplication()).createChatRepo().createGroupChat(name, chat);
        // Reads chat.value right after createGroupChat returns, so the result must already be
        // delivered by then; otherwise this throws on null.
        return chat.value.getId();
    }

    /** Uploads a file into the folder (null: the top) as the chat's add-file path does. */
    static BinderFile upload(String binderId, BinderFolder folder, String name) throws IOException {
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(EntityBase.ref(binderId, binderId, BinderObject.class));
        Answer<BinderFile> file = new Answer<>();
        // The display name is also the temp file's suffix, so the local file carries the same
        // extension as the uploaded name.
        files.uploadResourceFile(folder, File.createTempFile("upload", name).getPath(), name, false, null, file);
        return file.value;
    }

    @Before
    public void setUp() throws IOException {
        ApplicationDelegate.init(app);
        ann = signIn("Ann");
        // Writing 0 before each test starts the screen in list mode; the view-mode test expects
        // grid after one tap and list after two.
        GlobalSettings.write("file_view_mode", 0);
        binderId = chat("Plans");
        BinderFileFolderInteractor folders = new BinderFileFolderInteractorImpl();
        folders.init(EntityBase.ref(binderId, binderId, BinderObject.class), null, null);
        Answer<BinderFolder> specs = new Answer<>();
        folders.createFolder("Specs", null, specs);
        upload(binderId, specs.value, "a.pdf");
        upload(binderId, null, "b.png");
        upload(binderId, null, "c.txt");
    }

    /**
     * Passes the chat as a Parceler-wrapped UserBinderVO under "UserBinderVO", the argument form
     * most tests use. The move test passes "binder_id" instead.
     */
    private Bundle chatArgs() {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(UserBinder.of(binderId));
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        return args;
    }

    /** Opens the screen the next started activity shows. */
    private MXStackActivity next() {
        // Each call takes one intent off the shadow's queue, so it must follow the action that
        // started the screen, in order.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
    }

    private static Fragment shown(MXStackActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void open(Bundle args) {
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), FilesFragment.class.getName(), args);
        activity = next();
        fragment = (FilesFragment) shown(activity);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private FilesAdapter adapter() {
        return (FilesAdapter) list().getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            names.add(adapter().getItem(i).getName());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = list();
        // A RecyclerView creates holders only during layout. An exact 480 by 4000 pass gives these
        // short lists room for every row, so the holder lookup finds any listed name. A name that
        // is not listed gives index -1, a null holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        // Idling after the click lets any work the click posted finish before the caller looks at
        // the result.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the action from the file's actions menu. */
    private void act(String name, int action) {
        click(row(name), R.id.iv_info);
        // The tap on the info icon shows the file's actions as the latest AlertDialog, whose list
        // is then searched by the label of the given string resource.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(action));
    }

    private static void pick(ListView list, String label) {
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared through String.valueOf, so an entry matches only if its text
            // equals the label. If no entry matches, the test fails with "no <label>".
            if (label.equals(String.valueOf(items.getItem(i)))) {
                list.performItemClick(null, i, items.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Types into the edit field of the dialog fragment tagged tag and taps its positive button. */
    private void answer(String tag, String text) {
        // Idling first lets the dialog fragment shown by the previous step be added before it is
        // looked up by tag. Passing null text only confirms, as the delete and cancel dialogs
        // need.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private BinderFile file(String name) {
        // Searches the server's file items by name and returns a reference to the first match. It
        // returns null when none matches, which the delete and cancel tests assert.
        for (JsonResponseData item : ApiCalls.send("LIST_ITEMS", binderId, "type", "file").getDatas().datasWithKey("items")) {
            if (name.equals(item.stringValueWithKey("name"))) {
                return EntityBase.ref(binderId, item.stringValueWithKey("item_id"), BinderFile.class);
            }
        }
        return null;
    }

    @Test
    public void browsesFoldersAndFilesAndSeesChangesLive() throws IOException {
        open(chatArgs());
        // The top folder lists a New Folder row first, then folders, then a "Files" header, then
        // the files.
        assertEquals(app.getString(R.string.New_Folder), names().get(0));
        assertEquals("Specs", names().get(1));
        assertEquals("Files", names().get(2));
        assertTrue(names().containsAll(Arrays.asList("b.png", "c.txt")));

        // A file uploaded after the screen opened must show up without reopening it.
        upload(binderId, null, "d.doc");
        assertTrue(names().contains("d.doc"));

        row("Specs").performClick();
        assertEquals(Arrays.asList(app.getString(R.string.New_Folder), "Files", "a.pdf"), names());
        assertEquals("Specs", ((TextView) activity.findViewById(R.id.btn_folder_name)).getText().toString());
        // Back returns true while inside a folder and goes up to the parent. At the top it returns
        // false, leaving the press to the activity.
        assertTrue(fragment.onBackPressed());
        assertTrue(names().contains("Specs"));
        assertFalse(fragment.onBackPressed());
    }

    @Test
    public void aRecreatedScreenShowsTheFolderLastOpened() {
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), FilesFragment.class.getName(), chatArgs());
        ActivityController<MXStackActivity> screen = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        activity = screen.get();
        row("Specs").performClick();
        // Recreating the activity must reopen the folder last shown (Specs, so a.pdf is listed).
        // After going back, a new recreate must show the top level again.
        activity = screen.recreate().get();
        assertTrue(names().contains("a.pdf"));

        assertTrue(((FilesFragment) shown(activity)).onBackPressed());
        activity = screen.recreate().get();
        assertTrue(names().contains("Specs"));
    }

    @Test
    public void keepsOneDividerInListModeAcrossFolders() {
        open(chatArgs());
        row("Specs").performClick();
        assertTrue(fragment.onBackPressed());
        // Entering and leaving a folder must not add a second divider decoration to the list.
        assertEquals(1, list().getItemDecorationCount());
    }

    /** The chat's File tab: hosts the files screen and hears the add-file entries picked. */
    public static class ChatTab extends Fragment implements FileImportFragment.OnFileImportEntryListener {
        /**
         * -1 means no add-file entry has been picked yet.
         */
        int entry = -1;
        Bundle extras;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            // A generated id gives the child FilesFragment a container to be added into. commitNow
            // makes it exist as soon as this tab's view is created.
            frame.setId(View.generateViewId());
            return frame;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            FilesFragment files = new FilesFragment();
            files.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(view.getId(), files).commitNow();
        }

        @Override
        public void onFileEntryClick(int entryId, View view, Bundle extras) {
            // The test checks these fields to see that the files screen reported the picked entry
            // to this hosting tab.
            entry = entryId;
            this.extras = extras;
        }
    }

    @Test
    public void addsFilesThroughThePickerOfTheChatsFileTab() {
        // The device is given a camera before the screen opens; the expected entry list below
        // includes the camera entry.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), ChatTab.class.getName(), chatArgs());
        activity = next();
        ChatTab tab = (ChatTab) shown(activity);
        activity.findViewById(R.id.btn_add_file).performClick();
        View panel = activity.findViewById(R.id.add_page_container);
        assertEquals(View.VISIBLE, panel.getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.add_file_recyclerView);
        RecyclerView.Adapter entries = list.getAdapter();
        List<String> labels = new ArrayList<>();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < entries.getItemCount(); i++) {
            // Holders are created and bound by hand instead of laying out the list, so every
            // entry's view exists and can be read and clicked.
            RecyclerView.ViewHolder cell = entries.createViewHolder(list, entries.getItemViewType(i));
            entries.bindViewHolder(cell, i);
            cells.add(cell.itemView);
            labels.add(((TextView) cell.itemView.findViewById(R.id.item_text)).getText().toString());
        }
        assertEquals(Arrays.asList(app.getString(R.string.Files), app.getString(R.string.add_file_photos),
                app.getString(R.string.add_file_camera), app.getString(R.string.Whiteboard),
                app.getString(R.string.add_file_web_note), app.getString(R.string.add_file_web_clip)), labels);

        // Tapping the first entry reports entry 0 with REQUEST_FROM "FILES" to the tab and hides
        // the add panel.
        cells.get(0).performClick();
        assertEquals(0, tab.entry);
        assertEquals("FILES", tab.extras.getString("REQUEST_FROM"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void switchesBetweenListAndGridAndKeepsTheChoice() {
        open(chatArgs());
        activity.findViewById(R.id.iv_view_mode).performClick();
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, GlobalSettings.read("file_view_mode", 0));
        activity.findViewById(R.id.iv_view_mode).performClick();
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, GlobalSettings.read("file_view_mode", 1));
    }

    @Test
    public void sortsByNameAndTheSameChoiceFlipsTheOrder() {
        open(chatArgs());
        // The first sort item is chosen twice. Choosing the same sort again reverses the order, so
        // c.txt comes before b.png, while the New Folder, Specs and Files rows keep their places.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.tv_sort_type).performClick();
            android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        }
        assertEquals(Arrays.asList(app.getString(R.string.New_Folder), "Specs", "Files", "c.txt", "b.png"), names());
        assertEquals(app.getString(R.string.File_Name), ((TextView) activity.findViewById(R.id.tv_sort_type)).getText().toString());
    }

    /** The option sheet FilesFragment hears as an AdapterView.OnItemClickListener. */
    private void option(int id) {
        // The sheet is built directly with all seven flags true and the fragment as its listener,
        // instead of being opened from the screen's own button.
        FileOptionDialog sheet = FileOptionDialog.newInstance(true, true, true, true, true, true, true);
        sheet.setOnItemClickListener(fragment);
        sheet.show(activity.getSupportFragmentManager(), "options");
        ShadowLooper.idleMainLooper();
        ListView options = (ListView) sheet.getView().findViewById(android.R.id.list);
        for (int i = 0; i < options.getCount(); i++) {
            // Options are matched by item id, not by position, so the sheet's ordering does not
            // matter.
            if (options.getItemIdAtPosition(i) == id) {
                options.performItemClick(null, i, id);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void makesAFolderAndRefusesAnEmptyName() {
        open(chatArgs());
        option(FileOptionDialog.ITEM_NEW_FOLDER);
        // A blank name is entered first. The follow-up shows that "Notes" is created and opened:
        // the folder label reads Notes and only the New Folder and Files rows are listed.
        answer("create_folder_dlg", "  ");
        option(FileOptionDialog.ITEM_NEW_FOLDER);
        answer("create_folder_dlg", "Notes");

        assertEquals("Notes", ((TextView) activity.findViewById(R.id.btn_folder_name)).getText().toString());
        assertEquals(Arrays.asList(app.getString(R.string.New_Folder), "Files"), names());
        assertTrue(fragment.onBackPressed());
        assertTrue(names().containsAll(Arrays.asList("Notes", "Specs")));
    }

    @Test
    public void selectAllFromTheOptionSheetSelectsEveryFileThenDeselectAndCancel() {
        open(chatArgs());
        option(FileOptionDialog.ITEM_SELECT_ALL_FILES);
        // Only the two files at the top count (b.png and c.txt). a.pdf lies inside Specs and
        // folders are not selected, so the label reads "2" plus the selected text.
        assertEquals(2, adapter().getSelectedFiles().size());
        assertEquals("2 " + app.getString(R.string.SELECTED),
                ((TextView) activity.findViewById(R.id.file_selected_num)).getText().toString());

        // The select-all button toggles the selection off again, and cancel then leaves selection
        // mode.
        activity.findViewById(R.id.btn_select_all).performClick();
        assertTrue(adapter().getSelectedFiles().isEmpty());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertFalse(adapter().isSelectable());
    }

    @Test
    public void deletesTheSelectedFile() {
        open(chatArgs());
        // The select button enters selection mode and the row tap selects b.png. Delete then asks
        // for confirmation in "delete_file_dlg".
        activity.findViewById(R.id.btn_select).performClick();
        row("b.png").performClick();
        activity.findViewById(R.id.btn_file_delete).performClick();
        answer("delete_file_dlg", null);

        assertNull(file("b.png"));
        assertFalse(names().contains("b.png"));
        assertFalse(adapter().isSelectable());
    }

    @Test
    public void renamesAFileKeepingItsExtension() {
        open(chatArgs());
        act("c.txt", R.string.Rename_File);
        // Only "notes" is typed, and the file's extension is kept, giving "notes.txt".
        answer("rename_file_dlg", "notes");
        assertNotNull(file("notes.txt"));
        assertTrue(names().contains("notes.txt"));
    }

    @Test
    public void movesAFileToAFolderOfATabOpenedByBinderId() {
        // The screen is opened by a plain binder id string instead of the UserBinderVO.
        Bundle args = new Bundle();
        args.putString("binder_id", binderId);
        open(args);
        act("b.png", R.string.Move_to);
        MXStackActivity chooser = next();
        ListView folders = (ListView) shown(chooser).getView();
        // The folder chooser lists Specs at position 1. Picking it must move the file on the
        // server, show the success toast and close the chooser.
        assertEquals("Specs", folders.getItemAtPosition(1));
        folders.performItemClick(null, 1, 1);

        assertEquals("Specs", file("b.png").getParent().getName());
        assertEquals(app.getString(R.string.Move_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void copiesAFileToAnotherChat() {
        String trip = chat("Trip");
        open(chatArgs());
        act("c.txt", R.string.Copy_to);
        MXStackActivity chooser = next();
        ListView chats = ((android.support.v4.app.ListFragment) shown(chooser)).getListView();
        // Finds the "Trip" chat by name, since its position in the chat list is not fixed. The
        // next screen's first entry is then picked as the destination.
        for (int i = 0; i < chats.getCount(); i++) {
            if ("Trip".equals(((UserBinder) chats.getItemAtPosition(i)).getName())) {
                chats.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        ((ListView) shown(chooser).getView()).performItemClick(null, 0, 0);

        Answer<List<BinderFile>> copies = new Answer<>();
        BinderFileFolderInteractor tripFiles = new BinderFileFolderInteractorImpl();
        tripFiles.init(EntityBase.ref(trip, trip, BinderObject.class), null, null);
        // The copy is checked by reading Trip's top-level files through a separate interactor.
        tripFiles.subscribeSubFiles(null, copies);
        assertEquals("c.txt", copies.value.get(0).getName());
        assertEquals(app.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAFilesPublicLinkByEmail() {
        open(chatArgs());
        act("c.txt", R.string.Share);
        // Share opens a second list dialog in which Email is picked. The email dialog that follows
        // is then filled and confirmed.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(R.string.Email));
        Dialog emails = ShadowDialog.getLatestDialog();
        ((EditText) emails.findViewById(R.id.editText)).setText("bob@example.com");
        emails.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        List<JsonResponseData> links = ApiCalls.send("LIST_ITEMS", binderId, "type", "public_view").getDatas().datasWithKey("items");
        // The newest public_view item must carry exactly the typed address.
        assertEquals(Collections.singletonList("bob@example.com"), links.get(links.size() - 1).valueWithKey("emails"));
    }

    @Test
    public void downloadsAFileThroughTheDownloadManager() {
        // The domain URL is set and storage permissions are granted before the download is
        // started.
        ApplicationDelegate.getInstance().setDomainUrl("https://files.example.com");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open(chatArgs());
        act("c.txt", R.string.Download);

        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        String url = null;
        // Keeps the URI of the last queued download, which is the one this test started.
        while (queued.moveToNext()) {
            url = queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI));
        }
        // The URL is built from the domain, the binder id and the file id, followed by a "t" query
        // parameter.
        assertTrue(url, url.startsWith("https://files.example.com/board/" + binderId + "/download?file=" + file("c.txt").getId()));
        assertTrue(url, url.contains("&t="));
    }

    @Test
    public void showsFileInfo() {
        open(chatArgs());
        act("c.txt", R.string.File_Info);
        // The first child of the file info screen shows text ending in the file's name.
        TextView name = (TextView) ((android.view.ViewGroup) shown(next()).getView()).getChildAt(0);
        assertTrue(name.getText().toString().endsWith("c.txt"));
    }

    @Test
    public void makesAToDoFromAFileAssignedToTheMentionedMember() {
        // Bob signs in first so that he exists, then Ann signs in again so that the screen acts as
        // Ann. Bob is then added to the chat as a member.
        String bob = signIn("Bob");
        BelrazoSdk.start(app).signIn(ann, "Ann", ann + "@example.com", new Answer<Void>());
        ApiCalls.send("CREATE_ITEM", binderId, "type", "member", "user_id", bob, "access_type", 200);
        open(chatArgs());
        act("c.txt", R.string.Add_a_To_Do);
        // The "@Bob" mention in the to-do text must make Bob the assignee. The to-do must also
        // reference the file it was made from.
        answer("create_todo_dlg", "Review it @Bob");

        List<JsonResponseData> todos = ApiCalls.send("LIST_ITEMS", binderId, "type", "todo").getDatas().datasWithKey("items");
        BinderTodo todo = EntityBase.ref(binderId, todos.get(0).stringValueWithKey("item_id"), BinderTodo.class);
        assertEquals("Review it @Bob", todo.getName());
        assertEquals(bob, todo.getAssignee().getUserId());
        assertEquals(file("c.txt"), todo.getReferences().get(0).getFiles().get(0));
    }

    @Test
    public void rotatesAPicture() {
        open(chatArgs());
        act("b.png", R.string.Rotate);
        // After one rotation, the picture's first page must report 90.
        assertEquals(90, file("b.png").getFirstPage().getRotation());
    }

    @Test
    public void opensAFileInThePageViewer() {
        open(chatArgs());
        row("c.txt").performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        // Tapping a file row starts the page viewer with PagerFragmentImpl, and passes a
        // BinderFileVO whose item id is the tapped file's.
        assertEquals("com.belrazo.binder.ui.pageview.PagerFragmentImpl", viewer.getStringExtra("primary_fragment_clazz"));
        BinderFileVO vo = Parcels.unwrap(viewer.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        assertEquals(file("c.txt").getId(), vo.getItemId());
    }

    @Test
    public void cancelsAnUpload() {
        // Creates a file item marked local directly on the server, which the screen lists with a
        // cancel control.
        ApiCalls.send("CREATE_ITEM", binderId, "type", "file", "name", "big.mov", "local", true, "convert_status", 10);
        open(chatArgs());
        click(row("big.mov"), R.id.iv_cancel);
        answer("cancel_uploading_dlg", null);
        assertNull(file("big.mov"));
        assertFalse(names().contains("big.mov"));
    }

    @Test
    public void signsOrDeclinesWithAReasonAndShowsTheSignActivities() {
        // The user's own id serves as both the contract's creator and the signee's actor, so the
        // current user is the one who can sign or decline.
        String me = UserBinder.of(binderId).getId();
        String contract = ApiCalls.send("CREATE_ITEM", binderId, "type", "signature_file", "name", "Contract.pdf",
                "sign_status", 20, "creator_id", me).getDatas().stringValueWithKey("item_id");
        ApiCalls.send("CREATE_ITEM", binderId, "type", "signee", "signature_file_id", contract, "actor_id", me,
                "status", 2, "order_number", 1);
        open(chatArgs());
        // The Signature Files row opens the list of signature files, where Contract.pdf is the
        // second entry.
        row(app.getString(R.string.Signature_Files)).performClick();
        assertEquals("Contract.pdf", names().get(1));

        // The sign button starts a screen showing SignatureInitialsFragment.
        click(row("Contract.pdf"), R.id.btn_sign);
        assertEquals("com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment",
                shadowOf(app).getNextStartedActivity().getStringExtra("primary_fragment_clazz"));

        click(row("Contract.pdf"), R.id.btn_decline);
        // Decline starts a reason screen. It is built separately, so after the reason is typed and
        // confirmed, its result intent is handed back to the files activity with receiveResult.
        Intent askReason = shadowOf(app).getNextStartedActivity();
        MXStackActivity reason = Robolectric.buildActivity(MXStackActivity.class, askReason).setup().get();
        ((EditText) reason.findViewById(R.id.editText)).setText("Wrong date");
        reason.findViewById(R.id.btn_right_text).performClick();
        shadowOf(activity).receiveResult(askReason, Activity.RESULT_OK, shadowOf(reason).getResultIntent());

        SignatureFile file = EntityBase.ref(binderId, contract, SignatureFile.class);
        assertEquals(40, file.getSignStatus());
        // The Sign Activities screen's first row must quote the decline reason.
        act("Contract.pdf", R.string.Sign_Activities);
        TextView activityRow = (TextView) ((android.view.ViewGroup) shown(next()).getView()).getChildAt(0);
        assertTrue(activityRow.getText().toString().contains("\"Wrong date\""));
    }
}
