/*
 * Tests of values that the model sets and the chat's screens show: display names, the chat's
 * address, a folder's modified date, activity lines, live read receipts and a message edited from
 * its flow. Every test builds its chat through plans(). That helper signs users in with display
 * names, creates a group chat as the owner and invites the others. Only the first invitee accepts.
 * The signed-in user is one piece of state shared across the SDK, so every step that acts as
 * another member has to sign in first and then switch back. The tests switch back to the owner
 * before they open or read any screen.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.util.Answer;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Values a chat's screens show that the model sets: people's names, the chat's e-mail address,
 * folder times, the chat's activity lines, read receipts and a message edited from its flow.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatModelValuesTest {

    /** Signs the user in with a name of their own (ChatFixture's users go by their ids). */
    private static void signIn(String id, String name) {
        Answer<Void> answer = new Answer<>();
        ChatFixture.sdk().signIn(id, name, id + "@mail.test", answer);
        answer.get();
    }

    /** Priya Quill's chat Plans, which Bob Reyes has joined and the others are invited to. */
    private static Chat plans(String... invited) {
        // The owner is signed in before createGroupChat, so the chat is made under them.
        signIn("priya", "Priya Quill");
        ChatRepo repo = ChatFixture.sdk().createChatRepo();
        Answer<Chat> chat = new Answer<>();
        repo.createGroupChat("Plans", chat);
        String id = chat.get().getId();
        signIn("bob", "Bob Reyes");
        // Each extra user signs in once under their own id as their name, so every address invited
        // below belongs to a user the SDK has seen.
        for (String other : invited) {
            signIn(other, other);
        }
        signIn("priya", "Priya Quill");
        // bob's address always comes first and the others follow in argument order; plans("carl",
        // "dan") invites bob, carl, dan, which matches the invite line the first test expects.
        List<String> emails = new ArrayList<>(Arrays.asList("bob@mail.test"));
        for (String other : invited) {
            emails.add(other + "@mail.test");
        }
        chat.get().getChatDetail().inviteMembers(null, emails, new Answer<Void>());
        signIn("bob", "Bob Reyes");
        // Only bob accepts here, so any other invitee is still only invited when the chat is
        // returned.
        repo.acceptChat(repo.getChatById(id), new Answer<Void>());
        signIn("priya", "Priya Quill");
        // The chat is fetched again under the owner's sign-in, so callers get it as the owner sees
        // it.
        return repo.getChatById(id);
    }

    private static void send(ChatFragment tab, String text) {
        ((EditText) tab.getView().findViewById(R.id.et_input)).setText(text);
        tab.getView().findViewById(R.id.btn_send).performClick();
        ChatFixture.idle();
    }

    @Test
    public void peopleShowByTheirNamesAndChangesToTheChatAndItsMembersAddTheirLines() {
        Chat chat = plans("carl", "dan");
        ChatRepo repo = ChatFixture.sdk().createChatRepo();
        // carl accepts and then leaves, and dan declines; each action runs under that member's own
        // sign-in.
        signIn("carl", "carl");
        repo.acceptChat(repo.getChatById(chat.getId()), new Answer<Void>());
        repo.deleteOrLeaveChat(repo.getChatById(chat.getId()), new Answer<Void>());
        signIn("dan", "dan");
        repo.declineChat(repo.getChatById(chat.getId()), new Answer<Void>());
        signIn("priya", "Priya Quill");
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));

        // The owner renames the chat, makes bob a viewer and removes him, and each change is
        // expected to add its own activity line.
        ChatDetail detail = chat.getChatDetail();
        detail.updateChatTopic("Trip", new Answer<Void>());
        Answer<List<ChatMember>> members = new Answer<>();
        detail.getMembers(members);
        for (ChatMember member : members.get()) {
            // Members are matched by address, since the member list is searched through getEmail.
            if ("bob@mail.test".equals(member.getEmail())) {
                detail.updateUserAccessType(member, Chat.MemberAccessType.VIEWER, new Answer<Void>());
            }
        }
        detail.removeMember("bob", null, new Answer<Void>());
        ChatFixture.idle();

        String shown = ChatFixture.rows(tab).toString();
        for (String line : new String[]{
                tab.getString(R.string.Msg_Invite_Binder_Member, "Priya Quill", "Bob Reyes, carl, dan"),
                tab.getString(R.string.Msg_Leave_Binder, "carl", "Trip"),
                tab.getString(R.string.declined_to_join, "dan"),
                tab.getString(R.string.renamed_this_binder_to, "Priya Quill"),
                tab.getString(R.string.x_changed_role_to_viewer, "Priya Quill", "Bob Reyes"),
                tab.getString(R.string.feed_relationship_remove, "Priya Quill", "Bob Reyes")}) {
            assertTrue(line + " in " + shown, shown.contains(line));
        }
    }

    @Test
    public void aNewChatHasAnAddressThatItsEmailScreenShows() {
        Chat chat = plans();
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        Answer<String> address = new Answer<>();
        chat.getChatDetail().getChatEmailAddress(address);
        // The SDK assigns the address itself, so the test only checks that it contains "@" and
        // then that the screen shows the same string.
        assertTrue(address.get(), address.get().contains("@"));

        tab.getView().findViewById(R.id.tv_binder_email).performClick();
        MXStackActivity email = ChatFixture.next();
        assertEquals(address.get(), ((TextView) email.findViewById(R.id.tv_binder_email)).getText().toString());
    }

    @Test
    public void aNewFolderShowsTodaysDateInTheFilesTab() {
        Chat chat = plans();
        BinderFragment screen = ChatFixture.open(ChatFixture.sdk().createChatController(chat));
        screen.switchTab(ChatController.TabConstants.FILE);
        ChatFixture.idle();
        // The list shows each entry's time (the grid that the tab opens with shows none).
        screen.getTab(ChatController.TabConstants.FILE).getView().findViewById(R.id.iv_view_mode).performClick();
        BinderFileFolderInteractor folders = new BinderFileFolderInteractorImpl();
        // The interactor is bound to the chat's own binder, using the chat's id for both parts of
        // the reference.
        folders.init(EntityBase.ref(chat.getId(), chat.getId(), BinderObject.class), null, null);
        folders.createFolder("Notes", null, new Answer<BinderFolder>());
        ChatFixture.idle();

        RecyclerView files = (RecyclerView) screen.getTab(ChatController.TabConstants.FILE).getView()
                .findViewById(R.id.recyclerView);
        ChatFixture.layout(files);
        String shown = ChatFixture.texts(files);
        // Today's date is formatted with the date, the year and an abbreviated month, which is the
        // form the modified line is expected to use.
        String today = DateUtils.formatDateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        // The expected text puts "|" between the folder's name and its modified line, so the two
        // must be adjacent in the collected texts.
        assertTrue(shown, shown.contains("Notes|" + screen.getString(R.string.Modified, today)));
    }

    @Test
    public void anOpenReadReceiptsScreenShowsAMembersFirstRead() {
        Chat chat = plans();
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        send(tab, "Lunch?");
        ListView list = ChatFixture.list(tab);
        list.getAdapter().getView(ChatFixture.find(tab, "Lunch?"), null, list).findViewById(R.id.iv_read_status)
                .performClick();
        // The receipts screen stays open while bob reads, so the check below needs the open screen
        // to update itself.
        MXStackActivity receipts = ChatFixture.next();

        signIn("bob", "Bob Reyes");
        // The read is marked under bob's sign-in; the owner signs back in before idling and
        // reading the list.
        ChatFixture.sdk().createChatRepo().getChatById(chat.getId()).markAsRead(new Answer<Void>());
        signIn("priya", "Priya Quill");
        ChatFixture.idle();
        RecyclerView readers = (RecyclerView) receipts.findViewById(R.id.read_receipts_list);
        ChatFixture.layout(readers);
        String shown = ChatFixture.texts(readers);
        // Once bob has read the message, the list must begin with the Read_by heading, name him,
        // and have no Unread section left.
        assertTrue(shown, shown.startsWith(receipts.getString(R.string.Read_by)) && shown.contains("Bob Reyes")
                && !shown.contains(receipts.getString(R.string.Unread)));
    }

    @Test
    public void aMessageEditedFromItsFlowShowsTheNewTextInTheChat() {
        Chat chat = plans();
        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        send(tab, "Hello");
        ListView list = ChatFixture.list(tab);
        DecoratedFeed hello = (DecoratedFeed) list.getAdapter().getItem(ChatFixture.find(tab, "Hello"));
        // The adapter item wraps the feed, and the feed's comment is the message that the flow is
        // fetched or created for.
        BinderComment message = hello.getOriginalFeed().getBinderComment();
        Answer<BinderFlow> flow = new Answer<>();
        new BinderInteractorImpl().fetchOrCreateFlow(message, flow);
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), flow.get(), false);
        MXStackActivity flowScreen = ChatFixture.next();
        TextMessageFlowDetailsFragment screen = (TextMessageFlowDetailsFragment) flowScreen
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ChatFixture.layout(screen.mRecyclerView);
        // A long click on the first item in the flow opens the message's menu as a dialog.
        screen.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ChatFixture.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every menu item titled "Edit" is clicked; the loop keeps going after a match.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if ("Edit".equals(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ChatFixture.idle();
        ((EditText) flowScreen.findViewById(R.id.et_name)).setText("Hello all");
        // The right-hand button saves the edited name; the idle lets that save finish before the
        // chat is searched.
        flowScreen.findViewById(R.id.btn_right_text).performClick();
        ChatFixture.idle();

        // The last step looks up the new text among the chat tab's rows.
        ChatFixture.find(tab, "Hello all");
    }
}
