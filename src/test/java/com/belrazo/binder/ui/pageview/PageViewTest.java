/*
 * Tests the chat's page viewer under Robolectric, opened through Navigator on a two-page file in a
 * fresh group chat. setUp creates the chat, uploads an empty PDF and creates a second page for it
 * on the server, and open() builds the activity from the intent Navigator starts. Helpers cover
 * the common steps: more picks an item from the more menu's dialog list, answer fills in and
 * confirms a tagged dialog fragment, touch sends a down-move-up gesture, and items lists server
 * items. Each test checks its outcome through entity getters, server reads via ApiCalls, toasts or
 * the intents it records. Tests that need a different file replace the file field before calling
 * open().
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.FilesFragmentTest;
import com.belrazo.binder.ui.pager.CoreViewPager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.parceler.Parcels;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page viewer opened on a chat's two-page file ("plan.pdf"), as the chat opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {
    /**
     * ann holds the signed-in user's id, which one test needs in order to sign back in after a
     * second sign-in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BinderObject binder;
    private BinderFile file;
    private Chat chat;
    private String ann;

    @Before
    public void setUp() throws Exception {
        ApplicationDelegate.init(app);
        ann = FilesFragmentTest.signIn("Ann");
        Answer<Chat> chat = new Answer<>();
        BelrazoSdk.start(app).createChatRepo().createGroupChat("Plans", chat);
        this.chat = chat.value;
        String binderId = chat.value.getId();
        // The binder reference uses the chat id both as the binder id and as the object id.
        binder = EntityBase.ref(binderId, binderId, BinderObject.class);
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Answer<BinderFile> got = new Answer<>();
        // The upload is an empty temp file named plan.pdf. got.value is read at once, so the
        // upload must complete before it returns.
        importer.uploadResourceFile(null, File.createTempFile("plan", ".pdf").getPath(), "plan.pdf", false, null, got);
        file = got.value;
        // The server's conversion gives the file its second page.
        ApiCalls.send("CREATE_ITEM", binderId, "type", "page", "file_id", file.getId(), "sequence", 2);
    }

    private MXStackActivity activity;

    private void open() {
        // Navigator only records the start. The next started intent is taken and built into an
        // MXStackActivity through setup, and the idle lets the viewer load its pages.
        Navigator.navigateToPageView(app, binder, file);
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the action from the page's more menu (the action sheet of phones). */
    private void more(int action) {
        more(activity, action);
    }

    /** Picks the action from the more menu of the viewer shown in screen. */
    static void more(Activity screen, int action) {
        // The method is static so other tests can drive the viewer on their own activity.
        Application app = screen.getApplication();
        screen.findViewById(R.id.page_more).performClick();
        ShadowLooper.idleMainLooper();
        // It looks through the latest dialog's list for the first row whose text equals the
        // action's string, taps it and idles. If no row matches, it throws an AssertionError
        // naming the string.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (app.getString(action).equals(String.valueOf(items.getItem(i)))) {
                list.performItemClick(null, i, items.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + app.getString(action));
    }

    /** Types into the dialog tagged tag (when text is given) and taps its positive button. */
    private void answer(String tag, String text) {
        // The dialog is found through its fragment's tag. The text goes into R.id.editText only
        // when text is given. android.R.id.button1 is the positive button, and the idle lets its
        // action run.
        Dialog dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnTheFileAndSwipesToItsSecondPage() {
        open();
        CoreViewPager pager = (CoreViewPager) activity.findViewById(R.id.pager);
        TextView pagination = (TextView) activity.findViewById(R.id.pagination_view);

        // The pager has two items: the uploaded page and the page created in setUp.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(file.getPages().get(0), ((PagerFragmentImpl) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getCurrentPage());
        // The label is built from the same resource with 1 of 2, and with 2 of 2 after the swipe.
        assertEquals(app.getString(R.string.page_index_of_page_number, 1, 2), pagination.getText().toString());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.page_index_of_page_number, 2, 2), pagination.getText().toString());
    }

    @Test
    public void renamesTheFileFromTheMoreMenu() {
        open();
        more(R.string.Rename_File);
        answer("rename_dlg", "Budget");
        // file.getName() reflects the rename without reloading, so the entity reads the updated
        // state.
        assertEquals("Budget", file.getName());
    }

    @Test
    public void rotatesThePageAfterTheWarning() {
        open();
        BinderPage page = file.getPages().get(0);
        more(R.string.Rotate_Page);
        answer("rotate_page_dlg", null);
        // A single rotation, confirmed through the warning dialog, leaves the first page at 90.
        assertEquals(90, page.getRotation());
    }

    @Test
    public void deletesTheFileAndCloses() {
        open();
        more(R.string.Delete_File);
        answer("delete_file_dlg", null);
        // After the delete, the file has no pages and the viewer finishes itself.
        assertTrue(file.getPages().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addsAToDoFromTheMoreMenu() {
        // A second user signs in, which makes them a known user. The first user then signs in
        // again, and the second is added to the chat as a member.
        String bob = FilesFragmentTest.signIn("Bob");
        BelrazoSdk.start(app).signIn(ann, "Ann", ann + "@example.com", new Answer<Void>());
        ApiCalls.send("CREATE_ITEM", binder.getObjectId(), "type", "member", "user_id", bob, "access_type", 200);
        open();
        more(R.string.Add_a_To_Do);
        // The to-do text mentions the new member by name. The assertions below expect that member
        // as the assignee.
        answer("add_to_do_dlg", "Check the plan @Bob");
        assertEquals(app.getString(R.string.New_To_Do_added), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        BinderTodo todo = EntityBase.ref(binder.getObjectId(), ApiCalls.send("LIST_ITEMS", binder.getObjectId(), "type",
                "todo").getDatas().datasWithKey("items").get(0).stringValueWithKey("item_id"), BinderTodo.class);
        assertEquals(file.getPages().get(0), todo.getReferences().get(0).getFiles().get(0));
        assertEquals(bob, todo.getAssignee().getUserId());
    }

    @Test
    public void sharesTheFileLinkWithTheHost() {
        final List<ShareData> shared = new ArrayList<>();
        // The listener collects what the viewer hands to the host, so the assertion can read the
        // link from the first ShareData.
        BelrazoSdk.getInstance().createChatController(chat).setShareActionListener(new ActionListener<ShareData>() {
            @Override
            public void onAction(android.view.View view, ShareData data) {
                shared.add(data);
            }
        });
        ApplicationDelegate.getInstance().setDomainUrl("https://belrazo.example");
        open();
        more(R.string.Share);
        // The public link is built on the domain set on the delegate before the viewer opens,
        // followed by /view/.
        assertTrue(shared.get(0).getPublicLink().startsWith("https://belrazo.example/view/"));
    }

    @Test
    public void copiesTheFileIntoAFolderOfAnotherChatPickedInTheChooser() {
        Answer<Chat> other = new Answer<>();
        BelrazoSdk.getInstance().createChatRepo().createGroupChat("Budget", other);
        String budget = other.value.getId();
        BinderFileFolderInteractorImpl folders = new BinderFileFolderInteractorImpl();
        // The second chat gets a folder Q1, which is the copy's destination.
        folders.init(EntityBase.ref(budget, budget, BinderObject.class), null, null);
        Answer<BinderFolder> q1 = new Answer<>();
        folders.createFolder("Q1", null, q1);
        open();
        more(R.string.Copy_to);
        MXStackActivity chooser = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView chats = ((SelectBinderFragment) chooser.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getListView();
        for (int i = 0; i < chats.getCount(); i++) {
            if (budget.equals(((UserBinder) chats.getItemAtPosition(i)).getBinderId())) {
                chats.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        ListView folderRows = (ListView) chooser.getSupportFragmentManager().findFragmentByTag(SelectFolderFragment.TAG)
                .getView();
        // The copy expects row 1 of the folder list to be Q1, as the listing by folder_id below
        // confirms.
        folderRows.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.Copied_Successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The copy is found by listing files in the other chat filtered by the Q1 folder id.
        List<com.belrazo.isdk.protocol.JsonResponseData> copies = ApiCalls.send("LIST_ITEMS", budget, "type", "file",
                "folder_id", q1.value.getId()).getDatas().datasWithKey("items");
        assertEquals("plan.pdf", copies.get(0).stringValueWithKey("name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesAPhotoPageToTheAlbum() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Native graphics mode makes compress and decode work on real pixels. A 4 by 4 PNG is
            // written and uploaded, and it replaces the PDF as the file to open.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Answer<BinderFile> got = new Answer<>();
        importer.uploadResourceFile(null, photo.getPath(), "photo.png", false, null, got);
        file = got.value;
        // the album's first picture is written here (Robolectric has no media store)
        java.io.ByteArrayOutputStream album = new java.io.ByteArrayOutputStream();
        // The output stream is registered for the URI of the first inserted image, so the saved
        // bytes land in album.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);
        open();
        more(R.string.Save_to_Album);

        // Saving inserts into the external images collection, and the bytes written decode to a
        // bitmap 4 pixels wide.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(4, BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size()).getWidth());
    }

    @Test
    public void downloadsAnotherFileOfTheChatFromTheMoreMenu() throws Exception {
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        // A second file is uploaded into the same chat, and the domain is set so that download
        // links can be built.
        importer.uploadResourceFile(null, File.createTempFile("budget", ".pdf").getPath(), "budget.pdf", false, null,
                new Answer<BinderFile>());
        ApplicationDelegate.getInstance().setDomainUrl("https://belrazo.example");
        open();
        CoreViewPager pager = (CoreViewPager) activity.findViewById(R.id.pager);
        // The viewer is moved to its last pager item, and the next line asserts that this item is
        // a BinderFile rather than a page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(viewer().getCurrentPage() instanceof BinderFile);
        more(R.string.Download);
        // The download is checked through DownloadManager's queue. The first entry's URI must
        // start with the domain's board path for this chat and carry a file query.
        android.database.Cursor queued = ((android.app.DownloadManager) app.getSystemService(
                android.content.Context.DOWNLOAD_SERVICE)).query(new android.app.DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(queued.getColumnIndex(android.app.DownloadManager.COLUMN_URI)).startsWith(
                "https://belrazo.example/board/" + binder.getObjectId() + "/download?file="));
    }

    @Test
    public void opensTheFileInfo() {
        open();
        more(R.string.File_Info);
        Intent info = shadowOf(app).getNextStartedActivity();
        // File Info starts an activity whose primary fragment class extra names FileInfoFragment.
        assertEquals(FileInfoFragment.class.getName(), info.getStringExtra("primary_fragment_clazz"));
    }

    private PagerFragmentImpl viewer() {
        return (PagerFragmentImpl) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void annotatesWithTheToolPicked() {
        open();
        // Tapping annotation puts the primary page fragment into editing mode. The line tool then
        // becomes its current annotation tool.
        activity.findViewById(R.id.page_annotation).performClick();
        ShadowLooper.idleMainLooper();
        PageFragment page = viewer().getPrimaryFragment();
        assertTrue(page.isEditing());
        activity.findViewById(R.id.annotation_line).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShapeDrawStyle.Line, page.getCurrentAnnotationTool());
    }

    @Test
    public void preparesASignatureFileByChoosingSigners() {
        open();
        activity.findViewById(R.id.page_sign).performClick();
        ShadowLooper.idleMainLooper();
        // Sign starts MXSignActivity for a result, with SelectSignersFragment as its primary
        // fragment. The file is passed as a Parcels-wrapped BinderFileVO in the fragment args.
        Intent signers = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MXSignActivity.class.getName(), signers.getComponent().getClassName());
        assertEquals(SelectSignersFragment.class.getName(), signers.getStringExtra("primary_fragment_clazz"));
        BinderFileVO vo = Parcels.unwrap(signers.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        SignatureFile signFile = vo.toSignatureFile();
        // The signature file made from the VO starts with sign status 0 and keeps both pages of
        // the file.
        assertEquals(0, signFile.getSignStatus());
        assertEquals(2, signFile.getPageCount());
    }

    @Test
    public void theBubbleTagEditorHandsBackTheTextOnTheSidePicked() {
        Bundle args = new Bundle();
        // The editor opens with BubbleTagData(false). After btn_right is tapped it is selected,
        // and the result comes back with mIsFlip true.
        args.putParcelable("BubbleTagData", new BubbleTagData(false));
        UIDevice.showAdaptiveUI(app, com.belrazo.binder.ui.common.Navigator.getActivity(8), TagsEditFragment.class.getName(), args);
        activity = Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        TagsEditFragment editor = (TagsEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        activity.findViewById(R.id.btn_right).performClick();
        assertTrue(activity.findViewById(R.id.btn_right).isSelected());
        ((EditText) activity.findViewById(R.id.edt_tag_text)).setText("Hi");
        // The done tap is simulated by a new View carrying btn_right_text's id, passed straight to
        // the editor's onClick. This works because the editor acts on the clicked view's id.
        View done = new View(activity);
        done.setId(R.id.btn_right_text);
        editor.onClick(done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BubbleTagData tag = shadowOf(activity).getResultIntent().getParcelableExtra("BubbleTagData");
        assertEquals("Hi", tag.mTextString);
        assertTrue(tag.mIsFlip);
    }

    /** A signature file of one page, as the server makes it from a file to sign. */
    private SignatureFile lease() {
        // A signature_file item named Lease is created with sign status 0, then one page is
        // attached to it through file_id. The reference is returned by its item id.
        String leaseId = ApiCalls.send("CREATE_ITEM", binder.getObjectId(), "type", "signature_file", "name", "Lease",
                "sign_status", 0).getDatas().stringValueWithKey("item_id");
        ApiCalls.send("CREATE_ITEM", binder.getObjectId(), "type", "page", "file_id", leaseId);
        return EntityBase.ref(binder.getObjectId(), leaseId, SignatureFile.class);
    }

    /** Lets the signer filter (it runs on a worker thread) deliver, then taps the row. */
    private void tapFilterRow(boolean last) throws InterruptedException {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.filter_recyclerview);
        // The loop polls up to 40 times with 25 ms sleeps, at most about one second, until the
        // filter has delivered rows.
        for (int i = 0; i < 40 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The view is laid out at 480 by 2000 so the RecyclerView binds its holders.
        // findViewHolderForAdapterPosition finds only bound holders. last picks the final row,
        // otherwise row 0 is picked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(last ? rows.getAdapter().getItemCount() - 1 : 0).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signersAreMyselfAndAnEmailAddress() throws InterruptedException {
        SignatureFile lease = lease();
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom(lease);
        vo.setSignFile(true);
        Bundle args = new Bundle();
        args.putString("binder_id", binder.getObjectId());
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(app, MXSignActivity.class, SelectSignersFragment.class.getName(), args);
        activity = Robolectric.buildActivity(MXSignActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        EditText input = (EditText) activity.findViewById(R.id.select_signer_input);

        // Typing and clearing leaves the query empty before row 0 is tapped. The assertion below
        // expects the first chosen signer to be the signed-in user.
        input.setText("a");
        input.setText("");
        tapFilterRow(false);
        // With an email typed, the last row is tapped. The continue button then stores two signees
        // in order.
        input.setText("zoe@example.com");
        tapFilterRow(true);
        activity.findViewById(R.id.select_signer_continue).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<com.belrazo.binder.model.entity.BinderSignee> signees = lease.getOrderedSignees();
        assertEquals(2, signees.size());
        assertTrue(signees.get(0).getActor().isMyself());
    }

    private View page() {
        // The primary fragment's page container is the view the touch gestures go to.
        return (View) viewer().getPrimaryFragment().getPageContainer();
    }

    /** A finger goes down at (x0, y0), moves to (x1, y1) and is lifted there. */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        // Down, move and up are 20 ms apart, and the move goes to the midpoint. For example, (10,
        // 10) to (100, 100) moves through (55, 55). Idling for the double-tap timeout plus 100 ms
        // lets a single tap be recognised. With equal start and end points the gesture is a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    private List<com.belrazo.isdk.protocol.JsonResponseData> items(Object... filter) {
        // The filter is passed as alternating key and value arguments to LIST_ITEMS for this chat,
        // and the items list is returned.
        return ApiCalls.send("LIST_ITEMS", binder.getObjectId(), filter).getDatas().datasWithKey("items");
    }

    @Test
    public void bookmarksThePageShown() {
        open();
        View mark = activity.findViewById(R.id.iv_flow_book_mark);
        mark.performClick();
        // Tapping the mark bookmarks the page shown. After a swipe to page 2 the mark is no longer
        // activated, because that page has no bookmark.
        assertTrue(file.getPages().get(0).isBookmarked());

        ((CoreViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertFalse(mark.isActivated());
    }

    @Test
    public void pinsACommentWhereThePageIsTappedAndTheChatListsIt() {
        open();
        // A tap at (40, 60) opens the position comment input, and the IME send action posts the
        // comment.
        touch(page(), 40, 60, 40, 60);
        EditText input = (EditText) activity.findViewById(R.id.et_input_position);
        input.setText("Fix this");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);

        // The comment is read back through the first feed that the server lists with
        // position_comment_feed set.
        BinderFeed feed = EntityBase.ref(binder.getObjectId(), items("type", "feed", "position_comment_feed", true)
                .get(0).stringValueWithKey("item_id"), BinderFeed.class);
        BinderPositionComment comment = feed.getPositionComment();
        assertEquals("Fix this", comment.getText());
        assertEquals(file.getPages().get(0), comment.getPage());
        // Its x lies within 0.5 of the tapped 40, and the comment input layout is gone after
        // sending.
        assertEquals(40f, comment.getX(), 0.5f);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_position_comments_layout).getVisibility());
    }

    @Test
    public void theCommentsButtonOpensThePageFlowWhereAReplyIsThePagesComment() {
        BinderPage page = file.getPages().get(0);
        open();
        // The comments button is tapped twice, with an idle after each tap. The page flow screen
        // is then built from the next started intent.
        for (int opened = 0; opened < 2; opened++) {
            activity.findViewById(R.id.page_comments).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        MXStackActivity flowScreen = Robolectric.buildActivity(HalfFlowDetailActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        PageFlowDetailsFragment screen = (PageFlowDetailsFragment) flowScreen.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        ((EditText) screen.getView().findViewById(R.id.et_input)).setText("Looks good");
        screen.getView().findViewById(R.id.btn_send).performClick();

        // Sending a reply creates exactly one flow item whose base object is the page, and the
        // page's comment count becomes 1.
        List<com.belrazo.isdk.protocol.JsonResponseData> flows = items("type", "flow", "base_object_id", page.getId());
        assertEquals(1, flows.size());
        assertEquals(1, page.getCommentCount());
    }

    @Test
    public void undoAndRedoDecideTheStrokesKeptOnThePage() {
        open();
        activity.findViewById(R.id.page_annotation).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();
        activity.findViewById(R.id.page_detail_color_3).performClick();
        // Two strokes are drawn in the third colour. Undo twice removes both, and redo restores
        // only the first, the one that starts at (10, 10). Done then saves a single element.
        touch(page(), 10, 10, 100, 100);
        touch(page(), 20, 200, 150, 220);
        activity.findViewById(R.id.page_detail_undo).performClick();
        activity.findViewById(R.id.page_detail_undo).performClick();
        activity.findViewById(R.id.page_detail_redo).performClick();
        activity.findViewById(R.id.page_annotation_done).performClick();

        List<com.belrazo.isdk.protocol.JsonResponseData> elements = items("type", "element");
        assertEquals(1, elements.size());
        String svg = EntityBase.ref(binder.getObjectId(), elements.get(0).stringValueWithKey("item_id"),
                BinderPageElement.class).getSvg();
        // The saved SVG path starts at the first stroke's start point and uses the colour picked,
        // #FF0000.
        assertTrue(svg, svg.startsWith("<path d=\"M10.0 10.0 ") && svg.contains("stroke=\"#FF0000\""));
    }

    @Test
    public void editsAWebNoteOnlyWhileNoOneElseHoldsItsLock() throws Exception {
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Answer<BinderFile> got = new Answer<>();
        importer.createWebFile(null, "Note", File.createTempFile("note", ".html").getPath(), 0, 0, null, false, null, got);
        file = got.value;
        BinderPage note = file.getFirstPage();
        open();
        // another member is editing the note
        ApiCalls.send("UPDATE_ITEM", binder.getObjectId(), "item_id", note.getId(), "editor_id", "M0");
        activity.findViewById(R.id.page_annotation).performClick();
        ShadowLooper.idleMainLooper();
        // While the lock is held, tapping edit shows the open_webeditor_confirm dialog instead of
        // opening the editor.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("open_webeditor_confirm") != null);

        ApiCalls.send("UPDATE_ITEM", binder.getObjectId(), "item_id", note.getId(), "editor_id", null);
        activity.findViewById(R.id.page_annotation).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // Other activities may have been started for a result, so intents are skipped until the
        // WebNoteActivity one.
        while (!WebNoteActivity.class.getName().equals(editor.intent.getComponent().getClassName())) {
            editor = shadowOf(activity).getNextStartedActivityForResult();
        }
        // Opening the editor takes the lock on the server.
        assertTrue(ApiCalls.send("READ_ITEM", binder.getObjectId(), "item_id", note.getId()).getDatas()
                .stringValueWithKey("editor_id") != null);
        File saved = File.createTempFile("note", ".html");
        // The editor's result is faked with the update action, a URI for the saved file, and the
        // entity copied from the editor's own args.
        Intent result = new Intent(WEditorFragment.ACTION_UPDATE_WEB_NOTE, Uri.fromFile(saved));
        result.putExtra("entity", (android.os.Parcelable) editor.intent.getBundleExtra("primary_fragment_args").getParcelable("entity"));
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();

        // After the result, the note's URL is the saved file's path and its lock is released.
        assertEquals(saved.getPath(), note.getUrl());
        assertEquals(null, ApiCalls.send("READ_ITEM", binder.getObjectId(), "item_id", note.getId()).getDatas()
                .stringValueWithKey("editor_id"));
    }

    @Test
    public void recordsAClipOfThePagesAndTheVoiceAndFilesItInTheChat() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Every byte the fake microphone returns is 7, so the last assertion can find that value
        // in the clip's audio.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        // bindService for RecordService returns the binder of a service built here, so the
        // recorder gets a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.belrazo.binder.ui.clip2.RecordService.class), Robolectric.buildService(
                com.belrazo.binder.ui.clip2.RecordService.class).create().get().onBind(null));
        open();
        activity.findViewById(R.id.page_record).performClick();
        activity.findViewById(R.id.clip_toggle).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Intents started without a request code have -1 and are skipped. The first real request
        // is answered with RESULT_OK.
        while (capture.requestCode == -1) {
            capture = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The main looper's clock is advanced 1100 ms while recording, before the toggle stops it
        // and done ends the session.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.clip_toggle).performClick();
        activity.findViewById(R.id.clip_done).performClick();
        ShadowLooper.idleMainLooper();

        // Done starts a save screen whose Share button files the clip in the chat and finishes.
        // The clip is the last file listed and its name starts with Clip.
        Intent save = shadowOf(app).getNextStartedActivity();
        MXStackActivity saving = Robolectric.buildActivity(MXStackActivity.class, save).setup().get();
        assertEquals(app.getString(R.string.Share), ((android.widget.Button) saving.findViewById(R.id.clip_share_button)).getText().toString());
        saving.findViewById(R.id.clip_share_button).performClick();
        assertTrue(saving.isFinishing());
        List<com.belrazo.isdk.protocol.JsonResponseData> files = items("type", "file");
        BinderFile clip = EntityBase.ref(binder.getObjectId(), files.get(files.size() - 1).stringValueWithKey("item_id"),
                BinderFile.class);
        assertTrue(clip.getName(), clip.getName().startsWith("Clip"));
        // The MP4 at the args' path is demuxed. It must hold two video frames, and its first audio
        // frame must end with the byte 7 written by the fake source.
        org.jcodec.containers.mp4.demuxer.MP4Demuxer mp4 = org.jcodec.containers.mp4.demuxer.MP4Demuxer.createMP4Demuxer(
                org.jcodec.common.io.NIOUtils.readableChannel(new File(save.getBundleExtra("primary_fragment_args").getString("path"))));
        assertEquals(2, mp4.getVideoTracks().get(0).getMeta().getTotalFrames());
        java.nio.ByteBuffer voice = mp4.getAudioTracks().get(0).nextFrame().getData();
        assertEquals(7, voice.get(voice.limit() - 1));
    }
}
