/*
 * Robolectric tests that drive a chat's info screens through the SDK fixture: the address screen
 * and its clipboard copy, the description editor, the read tick on a sent message, and invites
 * held for approval. Each test creates users and a chat through ChatFixture, opens the chat
 * controller's screen, and clicks views. After each click it calls ChatFixture.idle() so the
 * queued work finishes. It then reads results back, either from the views or from the chat's
 * detail through an Answer holder.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.binder.ui.util.Answer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {

    private static Fragment screenOf(MXStackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theChatsAddressIsShownAndCopiedAndItsDescriptionEdited() {
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans");
        // Seeds the chat's address, but the assertions compare against what getChatEmailAddress
        // reports, not against this string, so they hold for whatever form the detail returns.
        ChatFixture.seed(chat, "email", "plans@chat.example.com");
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        Answer<String> address = new Answer<>();
        chat.getChatDetail().getChatEmailAddress(address);

        // Tapping the address line opens a new stacked activity, which ChatFixture.next() hands
        // back.
        tab.getView().findViewById(R.id.tv_binder_email).performClick();
        MXStackActivity email = ChatFixture.next();
        assertEquals(address.get(), ((TextView) email.findViewById(R.id.tv_binder_email)).getText().toString());
        email.findViewById(R.id.btn_copy_to_clipboard).performClick();
        // The copy goes to the application's clipboard service, and the first item of its primary
        // clip must equal the address shown.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address.get(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tab.getView().findViewById(R.id.tv_edit_description).performClick();
        // Lets the click's work run so the edit dialog exists before getLatestDialog fetches it.
        ChatFixture.idle();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editText)).setText("Where we go in May");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The description is read only after this idle, once the positive button's save has gone
        // through.
        ChatFixture.idle();
        Answer<String> description = new Answer<>();
        chat.getChatDetail().getChatDescription(description);
        assertEquals("Where we go in May", description.get());
    }

    @Test
    public void myMessageShowsItsReadTickAndWhoReadIt() {
        String bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        // bob joins as a member, so the message sent below has another member who has not read it
        // yet.
        Chat chat = ChatFixture.chat("Plans", bob);
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        ((EditText) tab.getView().findViewById(R.id.et_input)).setText("Lunch?");
        tab.getView().findViewById(R.id.btn_send).performClick();
        ChatFixture.idle();

        ListView list = ChatFixture.list(tab);
        // A null convertView makes the adapter build a fresh row for the position where find
        // located the text.
        View row = list.getAdapter().getView(ChatFixture.find(tab, "Lunch?"), null, list);
        View tick = row.findViewById(R.id.iv_read_status);
        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
        MXStackActivity receipts = ChatFixture.next();
        RecyclerView readers = (RecyclerView) receipts.findViewById(R.id.read_receipts_list);
        // The RecyclerView has to be laid out before its children exist, and only then can their
        // texts be collected.
        ChatFixture.layout(readers);
        String shown = ChatFixture.texts(readers);
        // bob has not opened the chat, so the receipts screen lists him under the Unread heading.
        assertTrue(shown, shown.contains(receipts.getString(R.string.Unread)) && shown.contains(bob));
    }

    @Test
    public void anInviteWaitsForTheOwnerWhoApprovesOrDenies() {
        String bob = ChatFixture.user("Bob");
        String carl = ChatFixture.user("Carl");
        String dan = ChatFixture.user("Dan");
        String ann = ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Plans", bob);
        // Turns on member approval, so invites made by a member wait for approval instead of
        // adding the invitees at once.
        ChatFixture.seed(chat, "member_approve_enabled", true);

        // bob signs in and sends both invites; the owner's view is checked afterwards under ann's
        // sign-in.
        ChatFixture.signIn(bob);
        BinderFragment screen = ChatFixture.open(ChatFixture.sdk().createChatController(chat));
        for (String invitee : new String[]{carl, dan}) {
            screen.showInviteDialog();
            AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) invite.findViewById(R.id.editText)).setText(invitee + "@example.com");
            invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ChatFixture.idle();
        }

        ChatFixture.signIn(ann);
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        TextView pending = (TextView) tab.getView().findViewById(R.id.tv_pending_invites);
        // Two invites were sent, so the pending line is the chat_pending_invites string formatted
        // with the count 2.
        assertEquals(tab.getString(R.string.chat_pending_invites, 2), pending.getText().toString());
        pending.performClick();
        MXStackActivity requests = ChatFixture.next();
        ListView list = (ListView) requests.findViewById(android.R.id.list);
        // Row 0 holds carl, the first invitee, and row 1 holds dan; the final membership check
        // confirms that order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_approve).performClick();
        ChatFixture.idle();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_deny).performClick();
        ChatFixture.idle();

        Answer<List<ChatMember>> members = new Answer<>();
        chat.getChatDetail().getMembers(members);
        List<String> emails = new ArrayList<>();
        for (ChatMember member : members.get()) {
            emails.add(member.getEmail());
        }
        // The address list is the failure message, so a failing run shows who the chat actually
        // contains.
        assertTrue(emails.toString(), emails.contains(carl + "@example.com") && !emails.contains(dan + "@example.com"));
    }
}
