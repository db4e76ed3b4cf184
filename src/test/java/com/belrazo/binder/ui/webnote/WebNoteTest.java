/*
 * Drives the web note editor from start to finish under Robolectric. openNewNote builds the launch
 * intent with UIDevice.showAdaptiveUI and a parceled UserBinderVO, then starts the recorded
 * intent. type plays the page's script by calling onChange on the WEditor JavaScript bridge. click
 * presses a button on a shown alert dialog and runs the work that follows. The tests cover filing
 * a new note in a chat, confirming a discard while rotation is locked, returning an edited page to
 * its caller, and showing an error when the chat does not exist.
 */
package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebNoteTest {

    private static ActivityController<WebNoteActivity> openNewNote(Chat chat) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(UserBinder.of(chat.getId()));
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        Application app = RuntimeEnvironment.getApplication();
        // showAdaptiveUI starts the activity from the application; Robolectric only records that
        // intent, and setup then runs the activity through create, start and resume.
        UIDevice.showAdaptiveUI(app, WebNoteActivity.class, WEditorFragment.class.getName(), args, WEditorFragment.TAG);
        return Robolectric.buildActivity(WebNoteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static WEditorFragment editor(WebNoteActivity activity) {
        return (WEditorFragment) activity.findFragmentByTag(WEditorFragment.TAG);
    }

    private static WebView webView(WebNoteActivity activity) {
        return (WebView) activity.findViewById(R.id.webnote_editor);
    }

    /** The editor's page reports its content, as its script does after each change. */
    private static void type(WebNoteActivity activity, String html) {
        ((WEditorFragment.Bridge) shadowOf(webView(activity)).getJavascriptInterface("WEditor")).onChange(html);
    }

    private static void click(WebNoteActivity activity, String dialogTag, int button) {
        AlertDialogFragment dialog = (AlertDialogFragment) activity.findFragmentByTag(dialogTag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idling the looper lets the work posted by the button's click handler run before the
        // caller checks state.
        ShadowLooper.idleMainLooper();
    }

    private static String read(String path) throws Exception {
        return AndroidUtils.inputStream2String(new FileInputStream(path));
    }

    @Test
    public void aNewNoteWithALinkIsFiledInTheChat() throws Exception {
        Chat chat = Chats.newChat();
        ActivityController<WebNoteActivity> controller = openNewNote(chat);
        // The editor saves what was last reported through the bridge, so content must be reported
        // before any action.
        type(controller.get(), "<p>Shopping</p><p>milk</p>");

        controller.get().findViewById(R.id.webnote_insert_link).performClick();
        // Idling lets the link dialog fragment show before the rotation.
        ShadowLooper.idleMainLooper();
        // the link dialog still reaches its editor after a rotation
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Dialog link = ((WELinkDialogFragment) controller.get().findFragmentByTag("WELinkDialogFragment")).getDialog();
        ((EditText) link.findViewById(R.id.cw_et_link_url)).setText("example.com");
        ((EditText) link.findViewById(R.id.cw_et_link_title)).setText("Shop");
        link.findViewById(R.id.cw_btn_insert).performClick();
        // The link is inserted by evaluating script in the WebView, so the last evaluated script
        // must hold both the URL and the title.
        String script = shadowOf(webView(controller.get())).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("example.com") && script.contains(">Shop<"));

        // Reports the content as the page would hold it after the insert, since only reported
        // content gets saved.
        type(controller.get(), "<p>Shopping</p><p>milk <a href=\"http://example.com\">Shop</a></p>");
        controller.get().findViewById(R.id.btn_right_text).performClick();

        assertTrue(controller.get().isFinishing());
        List<BinderFile> files = Chats.files(chat);
        assertEquals(1, files.size());
        // The note's name is expected from its first paragraph, "Shopping".
        assertEquals("Shopping", files.get(0).getName());
        BinderPage page = files.get(0).getFirstPage();
        assertEquals(20, page.getType());
        // The page's URL is a local file that holds the reported HTML byte for byte.
        assertEquals("<p>Shopping</p><p>milk <a href=\"http://example.com\">Shop</a></p>", read(page.getUrl()));
    }

    @Test
    public void discardingAsksFirstWithTheRotationLocked() {
        Chat chat = Chats.newChat();
        WebNoteActivity activity = openNewNote(chat).get();
        type(activity, "<p>draft</p>");

        // Going back with unsaved content asks for confirmation first, and the orientation stays
        // locked while the dialog shows.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        click(activity, "discard_changes_confirm", DialogInterface.BUTTON_NEGATIVE);
        // Declining restores the unspecified orientation and keeps the activity open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(activity, "discard_changes_confirm", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Accepting clears isDirty, finishes the activity and files nothing.
        assertFalse(editor(activity).isDirty);
        assertTrue(Chats.files(chat).isEmpty());
    }

    @Test
    public void anEditedPageGoesBackToItsViewerAsAFile() throws Exception {
        Chat chat = Chats.newChat();
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.html");
        FileOutputStream out = new FileOutputStream(old);
        out.write("<p>old plan</p>".getBytes("UTF-8"));
        out.close();
        FileImportInteractorImpl imports = new FileImportInteractorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getId());
        imports.init(binder);
        final BinderFile[] made = new BinderFile[1];
        // The test reads made[0] right after this call, so the callback is expected to run before
        // createWebFile returns.
        imports.createWebFile(null, "Plan", old.getPath(), 0, 0, null, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                made[0] = file;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        BinderPageVO vo = new BinderPageVO();
        vo.copyFrom(made[0].getFirstPage());

        FragmentActivity viewer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // editWebNote starts the editor for a result with request code 102, launched from the
        // viewer activity.
        WEditorFragment.editWebNote(viewer, null, 102, "Plan", "session1", vo);
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        WebNoteActivity activity = Robolectric.buildActivity(WebNoteActivity.class, started.intent).setup().get();
        // The editor must load the old page content into the WebView.
        assertTrue(shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data.contains("<p>old plan</p>"));

        type(activity, "<p>new plan</p>");
        activity.findViewById(R.id.btn_right_text).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Saving an edit returns ACTION_UPDATE_WEB_NOTE with the new HTML in a file and the page
        // VO as "entity", still pointing at the same page id.
        assertEquals(WEditorFragment.ACTION_UPDATE_WEB_NOTE, result.getAction());
        assertEquals("<p>new plan</p>", read(result.getData().getPath()));
        BinderPageVO back = Parcels.unwrap(result.getParcelableExtra("entity"));
        assertEquals(made[0].getFirstPage().getId(), back.getItemId());
    }

    @Test
    public void aNoteForAChatThatIsGoneShowsTheError() {
        WEditorPresenterImpl presenter = new WEditorPresenterImpl();
        // The new chat is made only to have a signed-in SDK; the presenter is then given a chat id
        // that does not exist.
        Chats.newChat();
        presenter.initialize(UserBinder.of("no-such-chat"));
        final String[] heard = new String[2];
        presenter.onViewCreate(new WEditorView() {
            @Override
            public void onWebFileCreated(BinderFile file) {
                heard[0] = file.getId();
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(String message) {
                heard[1] = message;
            }
        });
        presenter.createWebFile(null, "Plan", "plan.html", 0, 0, null);
        // No file may be reported, and showError must have received a message.
        assertEquals(null, heard[0]);
        assertTrue(heard[1] != null);
    }
}
