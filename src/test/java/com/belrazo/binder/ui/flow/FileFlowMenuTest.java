/*
 * Drives the long-press menus of file, page and place flow screens, with FlowFixture playing the
 * signed-in user, the chats and the items the server holds. Each test seeds a chat with a file,
 * and usually a page that points at it. It opens the flow screen, checks the exact menu titles on
 * row 0 and then picks the items one at a time. Each pick is checked against the server's item
 * lists (read through items), the clipboard, the download queue or the activity's state. Delete is
 * always picked last, since it ends with the activity finishing.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileFlowMenuTest {

    /**
     * Reads the chat's items of one type through a LIST_ITEMS call and returns its "items" array.
     * Assertions therefore check what the server side holds, not what the screen happens to draw.
     */
    private static List<JsonResponseData> items(String chat, String type) {
        return ApiCalls.send("LIST_ITEMS", chat, "type", type).getDatas().datasWithKey("items");
    }

    /**
     * Covers the whole menu of a file flow in order: the copy goes through a chooser, Share copies
     * a link, Download queues the file, and Delete removes it and closes the screen.
     */
    @Test
    public void aFilesMenuCopiesSharesDownloadsAndDeletesIt() {
        // A user must be signed in first, because FlowFixture.chat makes the chat for whoever
        // signed in last.
        FlowFixture.user("Ann");
        // Set before the screen opens, so both the shared link and the download URI are expected
        // to start with this domain.
        ApplicationDelegate.getInstance().setDomainUrl("https://belrazo.example");
        String chat = FlowFixture.chat("Plans");
        String archive = FlowFixture.chat("Archive");
        String file = FlowFixture.seed(chat, "file", "name", "plan.pdf");
        // The page refers back to the file by file_id. It carries no page_tags, so the menu keeps
        // Download, unlike the place test, where a geo tag swaps it for Copy address.
        FlowFixture.seed(chat, "page", "file_id", file);
        FileFlowDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, file));
        // Row 0 of the flow list is the base item's row, and its long press opens the menu under
        // test.
        View header = FlowFixture.row(screen, 0);
        assertEquals(Arrays.asList("Copy to", "Share", "Download", "Delete"), FlowFixture.menu(header));

        FlowFixture.pick(header, "Copy to");
        // Copy to starts an activity hosting SelectBinderFragment. Robolectric only records the
        // intent, so the chooser never runs and its answer is posted by hand below.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectBinderFragment.class.getName(), chooser.getStringExtra("primary_fragment_clazz"));
        // The chooser answers with the chat picked, and the arguments it was given.
        ActionEvent picked = new ActionEvent(UserBinder.of(archive), 119);
        // The event carries back the bundle the chooser was started with, along with the picked
        // chat and the code 119, before it is posted on the bus.
        picked.setArguments(chooser.getBundleExtra("primary_fragment_args"));
        BusProvider.getInstance().post(picked);
        // The Archive chat was just made, so its first and only file must be the copy, named
        // plan.pdf after the original.
        assertEquals("plan.pdf", items(archive, "file").get(0).stringValueWithKey("name"));

        FlowFixture.pick(header, "Share");
        // Picking sheet item 0 leads to the link being copied, as the clipboard check shows. The
        // link must begin with the domain set above followed by /view/.
        FlowFixture.sheetItem(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://belrazo.example/view/"));

        FlowFixture.pick(header, "Download");
        DownloadManager downloads = (DownloadManager) screen.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query lists every queued download. moveToFirst only shows that at least one
        // exists, and the first one's URI is then checked for the chat's board path.
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)).startsWith("https://belrazo.example/board/" + chat));

        FlowFixture.pick(header, "Delete");
        // confirm presses the positive button of the dialog on top and idles the main looper
        // before and after.
        FlowFixture.confirm();
        assertTrue(items(chat, "file").isEmpty());
        // After the file is gone, the screen about it is expected to finish its own activity.
        assertTrue(screen.getActivity().isFinishing());
    }

    /**
     * Shares a page's link by email and then edits and deletes a page comment from its row in the
     * flow.
     */
    @Test
    public void aPagesLinkIsEmailedAndItsCommentsEditedAndDeleted() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        String file = FlowFixture.seed(chat, "file", "name", "plan.pdf");
        String page = FlowFixture.seed(chat, "page", "file_id", file);
        BinderFlow flow = FlowFixture.flow(chat, page);
        // The chat was made without inviting anyone, so the first member item is taken as Ann's,
        // and its id becomes the commenter and the actor.
        String me = ApiCalls.send("LIST_ITEMS", chat, "type", "member").getDatas().datasWithKey("items").get(0)
                .stringValueWithKey("item_id");
        // A comment on the page, as the page viewer leaves it.
        String comment = FlowFixture.seed(chat, "comment", "text", "Looks good", "page_id", page, "commenter_id", me);
        // This feed entry, with feed_type 260, ties the comment to the flow. It is what gives the
        // screen the row at position 1 used for Edit and Delete.
        FlowFixture.seed(chat, "feed", "feed_type", 260, "flow_id", flow.getId(), "page_comment_id", comment,
                "actor_id", me, "timestamp", System.currentTimeMillis());
        PageFlowDetailsFragment screen = FlowFixture.open(flow);

        FlowFixture.pick(FlowFixture.row(screen, 0), "Share");
        // Sheet item 1 leads to a dialog with an email field, and the positive button submits the
        // address typed into it.
        FlowFixture.sheetItem(1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText("bob@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before the server's public_view items are read.
        ShadowLooper.idleMainLooper();
        List<JsonResponseData> links = items(chat, "public_view");
        // Several public_view items may exist, so only the newest one, the last in the list, must
        // name exactly the typed address.
        assertEquals(Collections.singletonList("bob@example.com"), links.get(links.size() - 1).valueWithKey("emails"));

        FlowFixture.pick(FlowFixture.row(screen, 1), "Edit");
        EditText editor = screen.getView().findViewById(R.id.et_msg_input);
        editor.setText("Looks great");
        screen.getView().findViewById(R.id.tv_save).performClick();
        // The same reference is asserted again after the delete, so it is expected to reflect
        // later server changes.
        BinderComment edited = EntityBase.ref(chat, comment, BinderComment.class);
        assertEquals("Looks great", edited.getText());
        FlowFixture.pick(FlowFixture.row(screen, 1), "Delete");
        FlowFixture.confirm();
        assertTrue(edited.isDeleted());
    }

    /**
     * Same as the file case, but opened on the page's flow: Copy to and Delete still act on the
     * file the page refers to.
     */
    @Test
    public void aPagesMenuCopiesItsFileDownloadsItAndDeletesTheFile() {
        FlowFixture.user("Ann");
        ApplicationDelegate.getInstance().setDomainUrl("https://belrazo.example");
        String chat = FlowFixture.chat("Plans");
        String archive = FlowFixture.chat("Archive");
        String file = FlowFixture.seed(chat, "file", "name", "plan.pdf");
        // The flow's base object is the page, not the file, yet the assertions below read file
        // items.
        PageFlowDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, FlowFixture.seed(chat, "page", "file_id", file)));
        View header = FlowFixture.row(screen, 0);
        assertEquals(Arrays.asList("Copy to", "Share", "Download", "Delete"), FlowFixture.menu(header));

        FlowFixture.pick(header, "Copy to");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Here the chooser's fragment class is not checked; only its argument bundle is handed
        // back with the picked chat.
        ActionEvent picked = new ActionEvent(UserBinder.of(archive), 119);
        picked.setArguments(chooser.getBundleExtra("primary_fragment_args"));
        BusProvider.getInstance().post(picked);
        assertEquals("plan.pdf", items(archive, "file").get(0).stringValueWithKey("name"));

        FlowFixture.pick(header, "Download");
        Cursor queued = ((DownloadManager) screen.getActivity().getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)).startsWith("https://belrazo.example/board/" + chat));

        FlowFixture.pick(header, "Delete");
        FlowFixture.confirm();
        // Deleting from the page's flow removes the file itself, and the page's screen then
        // finishes.
        assertTrue(items(chat, "file").isEmpty());
        assertTrue(screen.getActivity().isFinishing());
    }

    /**
     * A page tagged with a geo location changes the file's menu: Copy address comes first and
     * Download is gone.
     */
    @Test
    public void aPlacesMenuCopiesItsAddressInsteadOfDownloading() {
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans");
        String file = FlowFixture.seed(chat, "file", "name", "Office");
        // The geo_location tag holds a JSON string. Its address field is what Copy address is
        // expected to put on the clipboard.
        FlowFixture.seed(chat, "page", "file_id", file, "page_tags",
                Collections.singletonMap("geo_location", "{\"address\":\"1 Main St\"}"));
        FileFlowDetailsFragment screen = FlowFixture.open(FlowFixture.flow(chat, file));
        // The exact list and order: Copy address, Copy to, Share, Delete, with no Download.
        assertEquals(Arrays.asList("Copy address", "Copy to", "Share", "Delete"), FlowFixture.menu(FlowFixture.row(screen, 0)));
        FlowFixture.pick(FlowFixture.row(screen, 0), "Copy address");
        ClipboardManager clipboard = (ClipboardManager) screen.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 Main St", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
