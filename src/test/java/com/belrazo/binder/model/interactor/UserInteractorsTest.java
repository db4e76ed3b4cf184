/*
 * Tests the user-level interactors for binders, conversations, binder marks, profile, call logs,
 * contacts and agent imports, run against an in-process CoreFixture. Each test first builds server
 * data through fx calls such as binder, member, item and send. It then calls an interactor and
 * passes CoreFixture.Result holders, which capture either the delivered value, an errorCode or a
 * completed flag. The assertions come last and read those holders, so every interactor call must
 * have delivered its result before the test reaches them. The fixture is rebuilt before each test,
 * and u1 is signed in last, so each test starts from u1's session.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInteractorsTest {
    /**
     * Replaced in setUp before every test, so binders and items made by one test never show up in
     * another.
     */
    private CoreFixture fx;
    /**
     * Records call-log callback events in arrival order as "created N", "updated N" or "deleted".
     * The call-log test compares the whole sequence.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        fx = new CoreFixture("u2");
        fx.signIn("u2", "first_name", "Bo", "email", "bo@example.com");
        // u1 is signed in last, and the tests act as u1. An example is Ann's name read back from
        // the current profile.
        fx.signIn("u1", "first_name", "Ann");
    }

    /**
     * Sorts the names so the assertions do not depend on the order the interactor returns. For
     * instance {Standup, Plans} becomes [Plans, Standup].
     */
    private List<String> names(Collection<UserBinder> binders) {
        List<String> names = new ArrayList<>();
        for (UserBinder binder : binders) {
            names.add(binder.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void theUsersBindersAreThoseHeIsInAndANewOneIsHisOwn() {
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        CoreFixture.Result<UserBinder> made = new CoreFixture.Result<>();
        // The binder is created by the current user u1, so the result is expected to be owned by
        // u1 and to start with a feed of type 100.
        interactor.createBinder("Plans", made);
        String meet = fx.binder("Standup");
        // Standup gets meet=true and session key m-77. This lets queryMeet find it by that key and
        // lets the meet-excluding retrieval drop it.
        fx.send("UPDATE_ITEM", meet, "item_id", meet, "meet", true, "session_key", "m-77");
        fx.member(meet, "u1", 200);
        // Only u2 is a member of "Not mine", so it must stay out of u1's lists.
        fx.member(fx.binder("Not mine"), "u2", 300);
        // A team binder that u1 belongs to. The expected lists hold only Plans and Standup, so
        // team binders must be left out of both retrievals.
        String team = fx.send("CREATE_BINDER", null, "type", "team");
        fx.send("UPDATE_ITEM", team, "item_id", team, "type", "team");
        fx.member(team, "u1", 200);
        CoreFixture.Result<Collection<UserBinder>> all = new CoreFixture.Result<>();
        interactor.retrieveBinders(false, all);
        CoreFixture.Result<Collection<UserBinder>> noMeets = new CoreFixture.Result<>();
        // With true, meets are excluded, leaving only Plans.
        interactor.retrieveBinders(true, noMeets);
        CoreFixture.Result<UserBinder> found = new CoreFixture.Result<>();
        interactor.queryMeet("m-77", found);
        CoreFixture.Result<UserBinder> unknown = new CoreFixture.Result<>();
        // An unknown session key is reported through errorCode 404 rather than as a null value.
        interactor.queryMeet("m-0", unknown);

        assertTrue(made.value.isOwner());
        assertEquals(100, made.value.getInnerBinder().getLastFeed().getType());
        assertEquals(Arrays.asList("Plans", "Standup"), names(all.value));
        assertEquals(Collections.singletonList("Plans"), names(noMeets.value));
        assertEquals(meet, found.value.getBinderId());
        assertEquals(404, unknown.errorCode);
    }

    @Test
    public void aConversationWithAPeerIsFoundOnceStarted() {
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        InviteesVO byId = new InviteesVO();
        // The query names both u1 and u2 by id. Before any conversation is started it must return
        // an empty list, not an error.
        byId.setUserIds(Arrays.asList("u1", "u2"));
        InviteesVO byEmail = new InviteesVO();
        // The peer is named only by email. This matches u2 through the email set at sign-in, which
        // gives a conversation of two members.
        byEmail.setEmails(Collections.singletonList("bo@example.com"));
        CoreFixture.Result<List<UserBinder>> before = new CoreFixture.Result<>();
        interactor.retrieveConversations(byId, before);
        CoreFixture.Result<UserBinder> started = new CoreFixture.Result<>();
        interactor.startConversation(byEmail, true, started);
        // A plain binder made with a null callback must not count as a conversation, so the later
        // query still returns exactly the started one.
        interactor.createBinder("Not a conversation", null);
        CoreFixture.Result<List<UserBinder>> after = new CoreFixture.Result<>();
        interactor.retrieveConversations(byId, after);
        InviteesVO stranger = new InviteesVO();
        // An email of no known user gives an empty list rather than an errorCode.
        stranger.setEmails(Collections.singletonList("cy@example.com"));
        CoreFixture.Result<List<UserBinder>> none = new CoreFixture.Result<>();
        interactor.retrieveConversations(stranger, none);

        assertTrue(before.value.isEmpty());
        assertTrue(started.value.isConversation());
        assertEquals(2, started.value.getMemberCount());
        assertEquals(Collections.singletonList(started.value), after.value);
        assertTrue(none.value.isEmpty());
    }

    @Test
    public void favouriteMuteAndCategoryAreTheUsersOwnMarksOfABinderHeIsIn() {
        String binderId = fx.binder("Plans");
        // u1 joins with access type 100, which is enough for it to set its own favourite, mute and
        // category marks.
        fx.member(binderId, "u1", 100);
        // A bare UserBinder that carries only the binder id is all the interactors below need to
        // find the binder.
        UserBinder binder = new UserBinder();
        binder.setBinderId(binderId);
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.markBinderAsFavorite(binder, true, null);
        interactor.mute(binder, true, null);
        // The category is created as an item of the users' data, and its id is what gets stored on
        // the binder.
        String category = fx.item(MxBinderSdk.USERS, "category", "name", "Work");
        new UserCategoriesInteractorImpl().assignToCategory(binder, EntityBase.ref(MxBinderSdk.USERS, category, UserCategory.class), null);
        CoreFixture.Result<Void> unknownCategory = new CoreFixture.Result<>();
        // A category id that does not exist is refused with 404.
        new UserCategoriesInteractorImpl().assignToCategory(binder, EntityBase.ref(MxBinderSdk.USERS, "c0", UserCategory.class), unknownCategory);
        // Signing in as u2, who is not a member of the binder, makes the favourite call fail with
        // 403. u1 is signed back in afterwards so UserBinder.of reads u1's marks.
        fx.signIn("u2");
        CoreFixture.Result<Void> outsider = new CoreFixture.Result<>();
        interactor.markBinderAsFavorite(binder, true, outsider);
        fx.signIn("u1");

        UserBinder mine = UserBinder.of(binderId);
        assertTrue(mine.isFavorite());
        assertTrue(mine.getNotificationLevel() != 0);
        // The assigned category is stored as category_id on the binder item whose id the
        // UserBinder reports.
        assertEquals(category, fx.read(binderId, mine.getId()).stringValueWithKey("category_id"));
        assertEquals(404, unknownCategory.errorCode);
        assertEquals(403, outsider.errorCode);
    }

    @Test
    public void theProfileKeepsTheUsersSignatureInitialsAndOrganisation() {
        // Signing in as u1 again adds org_id and a SIP configuration, which the profile reports
        // later as org membership and as the unchanged JSON string.
        fx.signIn("u1", "org_id", "o1", "sip_configuration", "{\"sip_gtwy_addr\":\"pbx\"}");
        MyProfileInteractor profile = MyProfileInteractorImpl.getInstance();
        final List<String> downloads = new ArrayList<>();
        // The listener records a successful download by its path and a failure as "error" plus its
        // code, so both outcomes land in one ordered list.
        EntityBase.OnDownloadListener listener = new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                downloads.add(path);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                downloads.add("error " + errorCode);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        };
        // The sequence is upload, download, set initials, clear, download again. The first
        // download yields the stored path, and the second yields 404 because the signature was
        // cleared.
        profile.updateUserSignature("/data/sign.png", null);
        profile.downloadUserSignature(listener);
        profile.updateUserInitials("AL", null);
        profile.clearUserSignature(null);
        profile.downloadUserSignature(listener);

        assertEquals("Ann", profile.getCurrentUser().getName());
        assertEquals(Arrays.asList("/data/sign.png", "error 404"), downloads);
        assertNull(profile.getSignature());
        assertEquals("AL", profile.getInitialsText());
        assertTrue(profile.isOrgMember());
        assertFalse(profile.hasDelegate());
        assertEquals("{\"sip_gtwy_addr\":\"pbx\"}", profile.getSIPConfiguration());
    }

    @Test
    public void theUserHearsHisOwnCallLogsUntilCleanup() {
        UserCallLogsInteractor interactor = new UserCallLogsInteractorImpl();
        // The callback is bound to the current user, u1. The u2 log added later must raise no
        // event, since heard holds only one "created" entry.
        interactor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), new UserCallLogsInteractor.OnUserCallLogCallback() {
            @Override
            public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
                heard.add("created " + callLogs.get(0).getCallStatus());
            }

            @Override
            public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
                heard.add("updated " + callLogs.get(0).getCallStatus());
            }

            @Override
            public void onUserCallLogsDeleted(List<UserCallLog> callLogs) {
                heard.add("deleted");
            }
        });
        // An existing u1 call log with status 100, made before subscribing, is returned by
        // subscribeCallLogs as its single element.
        fx.item(MxBinderSdk.USERS, "call_log", "user_id", "u1", "call_type", 20, "call_status", 100);
        CoreFixture.Result<List<UserCallLog>> before = new CoreFixture.Result<>();
        interactor.subscribeCallLogs(before);
        UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
        param.callType = 10;
        param.callStatus = 100;
        param.meetId = "m-1";
        param.peerSipAddress = "<sip:5550100@pbx>";
        CoreFixture.Result<UserCallLog> made = new CoreFixture.Result<>();
        // The new log keeps the given meet id m-1 and the SIP peer address. Later status updates
        // must leave the peer address unchanged.
        interactor.createCallLog(param, made);
        fx.item(MxBinderSdk.USERS, "call_log", "user_id", "u2", "call_type", 10);
        // The update goes through a separate interactor instance, yet the callback registered by
        // init still hears "updated 200".
        new UserCallLogsInteractorImpl().updateCallLog(made.value, 200, null);
        // Deleting the pre-existing log by its id produces the "deleted" event.
        fx.send("DELETE_ITEM", MxBinderSdk.USERS, "item_id", before.value.get(0).getId());
        // After cleanup no callbacks arrive. The update to status 300 below must add nothing to
        // heard, although it still changes the log.
        interactor.cleanup();
        assertEquals("m-1", made.value.getMeetId());
        // This update sets both the status and the meet id. The getters below read m-2 and 300
        // from the same object.
        new UserCallLogsInteractorImpl().updateCallLog(made.value, 300, "m-2", "b-2", null);

        assertEquals(1, before.value.size());
        assertEquals(Arrays.asList("created 100", "updated 200", "deleted"), heard);
        assertEquals("m-2", made.value.getMeetId());
        assertEquals("<sip:5550100@pbx>", made.value.getPeerSipAddress());
        assertEquals(300, made.value.getCallStatus());
        assertEquals(1, made.value.getSequence());
    }

    @Test
    public void theUserHasOnlyHisOwnContacts() {
        // Two contacts are created, one owned by u1 and one by u2. Only u1's contact, with unique
        // id e-1, must be delivered.
        fx.item(MxBinderSdk.USERS, "contact", "owner_id", "u1", "unique_id", "e-1", "org_id", "o1");
        fx.item(MxBinderSdk.USERS, "contact", "owner_id", "u2", "unique_id", "e-2");
        UserContactsInteractor interactor = new UserContactsInteractorImpl();
        interactor.init(fx.core, null);
        CoreFixture.Result<Collection<UserContact>> contacts = new CoreFixture.Result<>();
        interactor.subscribe(contacts);
        // cleanup comes after subscribe has already filled the holder, so the assertions read the
        // captured collection.
        interactor.cleanup();

        assertEquals(1, contacts.value.size());
        assertEquals("e-1", contacts.value.iterator().next().getUniqueId());
    }

    @Test
    public void anAgentsEntryComesIntoABinderTheUserWritesAsAFile() {
        String agentBinder = fx.binder("Desktop");
        // u1 has access type 300 on the agent's binder, which holds the entry to import.
        fx.member(agentBinder, "u1", 300);
        String entry = fx.item(agentBinder, "entry", "name", "Budget.xlsx", "path", "/agent/Budget.xlsx");
        String binderId = fx.binder("Plans");
        // u1 joins the target binder with access type 100, and the import is then refused with
        // 403. After it is raised to 200 the same import succeeds.
        String me = fx.member(binderId, "u1", 100);
        XeAgent agent = new XeAgent();
        // The agent is identified only by its binder id.
        agent.setBinderId(agentBinder);
        XeAgentInteractor interactor = new XeAgentInteractorImpl();
        interactor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), null);
        CoreFixture.Result<Void> viewer = new CoreFixture.Result<>();
        interactor.importEntryTo(agent, EntityBase.ref(agentBinder, entry, Entry.class), binderId, viewer);
        fx.send("UPDATE_ITEM", binderId, "item_id", me, "access_type", 200);
        CoreFixture.Result<Void> editor = new CoreFixture.Result<>();
        interactor.importEntryTo(agent, EntityBase.ref(agentBinder, entry, Entry.class), binderId, editor);
        interactor.cleanup();

        assertEquals(403, viewer.errorCode);
        assertTrue(editor.completed);
        // A successful import writes a file item named after the entry and a feed item with
        // feed_type 200 into the target binder.
        List<JsonResponseData> files = fx.items(binderId, "type", "file");
        assertEquals("Budget.xlsx", files.get(0).stringValueWithKey("name"));
        assertEquals(200, fx.items(binderId, "type", "feed").get(0).longValueWithKey("feed_type"));
    }
}
