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
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.FilesFragmentTest;
import com.belrazo.binder.ui.pager.CoreViewPager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.parceler.Parcels;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page viewer opened on a chat's two-page file ("plan.pdf"), as the chat opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BinderObject binder;
    private BinderFile file;
    private Chat chat;

    @Before
    public void setUp() throws Exception {
        ApplicationDelegate.init(app);
        FilesFragmentTest.signIn("Ann");
        FilesFragmentTest.Got<Chat> chat = new FilesFragmentTest.Got<>();
        BelrazoSdk.start(app).createChatRepo().createGroupChat("Plans", chat);
        this.chat = chat.value;
        String binderId = chat.value.getId();
        binder = EntityBase.ref(binderId, binderId, BinderObject.class);
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        FilesFragmentTest.Got<BinderFile> got = new FilesFragmentTest.Got<>();
        importer.uploadResourceFile(null, File.createTempFile("plan", ".pdf").getPath(), "plan.pdf", false, null, got);
        file = got.value;
        // The server's conversion gives the file its second page.
        ApiCalls.send("CREATE_ITEM", binderId, "type", "page", "file_id", file.getId(), "sequence", 2);
    }

    private MXStackActivity activity;

    private void open() {
        Navigator.navigateToPageView(app, binder, file);
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the action from the page's more menu (the action sheet of phones). */
    private void more(int action) {
        activity.findViewById(R.id.page_more).performClick();
        ShadowLooper.idleMainLooper();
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

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(file.getPages().get(0), ((PagerFragmentImpl) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getCurrentPage());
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
        assertEquals("Budget", file.getName());
    }

    @Test
    public void rotatesThePageAfterTheWarning() {
        open();
        BinderPage page = file.getPages().get(0);
        more(R.string.Rotate_Page);
        answer("rotate_page_dlg", null);
        assertEquals(90, page.getRotation());
    }

    @Test
    public void deletesTheFileAndCloses() {
        open();
        more(R.string.Delete_File);
        answer("delete_file_dlg", null);
        assertTrue(file.getPages().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addsAToDoFromTheMoreMenu() {
        open();
        more(R.string.Add_a_To_Do);
        answer("add_to_do_dlg", "Check the plan");
        assertEquals(app.getString(R.string.New_To_Do_added), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(ApiCalls.send("LIST_ITEMS", binder.getObjectId(), "type", "todo").getDatas().datasWithKey("items").isEmpty());
    }

    @Test
    public void sharesTheFileLinkWithTheHost() {
        final List<ShareData> shared = new ArrayList<>();
        BelrazoSdk.getInstance().createChatController(chat).setShareActionListener(new ActionListener<ShareData>() {
            @Override
            public void onAction(android.view.View view, ShareData data) {
                shared.add(data);
            }
        });
        open();
        more(R.string.Share);
        assertTrue(shared.get(0).getPublicLink().startsWith("/view/"));
    }

    @Test
    public void opensTheFileInfo() {
        open();
        more(R.string.File_Info);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(FileInfoFragment.class.getName(), info.getStringExtra("primary_fragment_clazz"));
    }

    private PagerFragmentImpl viewer() {
        return (PagerFragmentImpl) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void annotatesWithTheToolPicked() {
        open();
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
        Intent signers = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MXSignActivity.class.getName(), signers.getComponent().getClassName());
        assertEquals(SelectSignersFragment.class.getName(), signers.getStringExtra("primary_fragment_clazz"));
        BinderFileVO vo = Parcels.unwrap(signers.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        SignatureFile signFile = vo.toSignatureFile();
        assertEquals(0, signFile.getSignStatus());
        assertEquals(2, signFile.getPageCount());
    }

    @Test
    public void theBubbleTagEditorHandsBackTheTextOnTheSidePicked() {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", new BubbleTagData(false));
        UIDevice.showAdaptiveUI(app, com.belrazo.binder.ui.common.Navigator.getActivity(8), TagsEditFragment.class.getName(), args);
        activity = Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        TagsEditFragment editor = (TagsEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        activity.findViewById(R.id.btn_right).performClick();
        assertTrue(activity.findViewById(R.id.btn_right).isSelected());
        ((EditText) activity.findViewById(R.id.edt_tag_text)).setText("Hi");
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
        String leaseId = ApiCalls.send("CREATE_ITEM", binder.getObjectId(), "type", "signature_file", "name", "Lease",
                "sign_status", 0).getDatas().stringValueWithKey("item_id");
        ApiCalls.send("CREATE_ITEM", binder.getObjectId(), "type", "page", "file_id", leaseId);
        return EntityBase.ref(binder.getObjectId(), leaseId, SignatureFile.class);
    }

    /** Lets the signer filter (it runs on a worker thread) deliver, then taps the row. */
    private void tapFilterRow(boolean last) throws InterruptedException {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.filter_recyclerview);
        for (int i = 0; i < 40 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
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

        input.setText("a");
        input.setText("");
        tapFilterRow(false);
        input.setText("zoe@example.com");
        tapFilterRow(true);
        activity.findViewById(R.id.select_signer_continue).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<com.belrazo.binder.model.entity.BinderSignee> signees = lease.getOrderedSignees();
        assertEquals(2, signees.size());
        assertTrue(signees.get(0).getActor().isMyself());
    }
}
