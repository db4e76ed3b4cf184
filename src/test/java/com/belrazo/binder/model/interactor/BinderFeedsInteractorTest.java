/*
 * Tests the binder and feed interactors against a connected core driven through CoreFixture.
 * Before each test u2 (first name Bo) and u1 (Ann) sign in, u1 last, so u1 is the current user,
 * and u1 joins a binder named Plans with access type 300. Tests switch users with signIn and read
 * the core's items back through fx.items, fx.item and fx.read to check what the interactors wrote.
 * Both recording listeners append to heard, so the order of callbacks can be asserted. The tests
 * cover binder loading, feed permissions and paging, voice messages, flow replies, invites,
 * capabilities, read receipts, signature declines, copied resources and public links.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BinderFeedsInteractorTest {
    private CoreFixture fx;
    private String binderId;
    private String meId;
    /**
     * A new list for each test, since JUnit makes a new test instance per test method; it holds
     * both listeners' calls in the order they came.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        fx = new CoreFixture("u1");
        // u2 signs in only so the core knows Bo; signing u1 in last leaves u1 as the current user
        // for the rest of setUp.
        fx.signIn("u2", "first_name", "Bo");
        fx.signIn("u1", "first_name", "Ann");
        binderId = fx.binder("Plans");
        meId = fx.member(binderId, "u1", 300);
    }

    /**
     * A new reference on each call, and it reads the core's current state, so binder().getName()
     * inside a callback already shows a new name.
     */
    private BinderObject binder() {
        return EntityBase.ref(binderId, binderId, BinderObject.class);
    }

    /**
     * A null callback gives an interactor that is used only for its requests and reports no feed
     * changes.
     */
    private BinderFeedsInteractor feeds(BinderFeedsInteractor.OnBinderFeedCallback callback) {
        BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
        interactor.init(binder(), callback);
        return interactor;
    }

    /**
     * Records only the type of the first feed in each batch, as "created 102" and so on; the
     * too-many-feeds event records nothing.
     */
    private final BinderFeedsInteractor.OnBinderFeedCallback feedListener = new BinderFeedsInteractor.OnBinderFeedCallback() {
        @Override
        public void onBinderFeedsCreated(List<BinderFeed> feeds) {
            heard.add("created " + feeds.get(0).getType());
        }

        @Override
        public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
            heard.add("updated " + feeds.get(0).getType());
        }

        @Override
        public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
            heard.add("deleted");
        }

        @Override
        public void onBinderTooManyFeeds() {
        }
    };

    /**
     * Records the load, sync, member, typing, read and binder-name events; the load-error,
     * thumbnail and deleted events record nothing.
     */
    private final BinderInteractor.OnBinderCallback binderListener = new BinderInteractor.OnBinderCallback() {
        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            heard.add("loaded " + upToDate);
        }

        @Override
        public void onBinderLoadFailed(int errorCode, String message) {
            heard.add("load failed " + errorCode);
        }

        @Override
        public void onBinderLoadError(int errorCode, String message) {
        }

        @Override
        public void onBinderUpToDate() {
            heard.add("up to date");
        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String message) {
            heard.add("sync failed " + errorCode);
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {
            heard.add("member joined " + members.get(0).getName());
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {
            heard.add("member changed " + members.get(0).getName());
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {
            heard.add("member left");
        }

        @Override
        public void onBinderThumbnailUpdated() {
        }

        @Override
        public void onBinderUpdated() {
            heard.add("binder " + binder().getName());
        }

        @Override
        public void onBinderDeleted() {
        }

        @Override
        public void onBinderMemberTyping(BinderMember member, long time) {
            heard.add("typing " + member.getName());
        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            heard.add("read by " + readStatus.member.getName() + " at " + readStatus.timestamp);
        }
    };

    /**
     * The feed_type of each feed item in the order the core lists them, so a test can assert which
     * feeds an action posted.
     */
    private List<Long> feedTypes(String binderId) {
        List<Long> types = new ArrayList<>();
        for (JsonResponseData feed : fx.items(binderId, "type", "feed")) {
            types.add(feed.longValueWithKey("feed_type"));
        }
        return types;
    }

    @Test
    public void aLoadedBinderTellsItsListenerWhatChangesUntilCleanup() {
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(binderListener);
        // A null request callback is allowed; the listener hears the load as "loaded true" and
        // then the sync as "up to date".
        interactor.load(binderId, null);
        String bo = fx.member(binderId, "u2", 200);
        // Setting Bo's accessed_time is heard through onUserEnterBinder with that value, as "read
        // by Bo at 42".
        fx.send("UPDATE_ITEM", binderId, "item_id", bo, "accessed_time", 42L);
        fx.signIn("u2");
        // Bo's interactor has no listener; his typing indication reaches u1's listener as "typing
        // Bo".
        BinderInteractor bos = new BinderInteractorImpl();
        bos.load(binderId, null);
        bos.sendTypingIndication(null);
        fx.signIn("u1");
        // u1's own typing indication is not reported back to u1's listener: the expected list
        // holds Bo's alone.
        interactor.sendTypingIndication(null);
        // Dropping Bo to access type 100 is heard as a member update, and his description update
        // below is then refused with 403.
        fx.send("UPDATE_ITEM", binderId, "item_id", bo, "access_type", 100);
        fx.send("UPDATE_ITEM", binderId, "item_id", binderId, "name", "Plans 2");
        fx.signIn("u2");
        CoreFixture.Result<Void> refused = new CoreFixture.Result<>();
        bos.updateDescription("mine now", refused);
        fx.signIn("u1");
        // After cleanup the listener hears nothing, so deleting Bo's member item adds no "member
        // left".
        interactor.cleanup();
        fx.send("DELETE_ITEM", binderId, "item_id", bo);

        assertEquals(Arrays.asList("loaded true", "up to date", "member joined Bo", "read by Bo at 42",
                "typing Bo", "member changed Bo", "binder Plans 2"), heard);
        assertEquals(403, refused.errorCode);
        // canWrite still answers true after cleanup, with u1 still at access type 300.
        assertTrue(interactor.canWrite());
    }

    @Test
    public void anUnknownOrUnreachableBinderFailsToLoad() {
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(binderListener);
        // An unknown binder id fails both the load and the sync with 404, and each failure reaches
        // the listener.
        interactor.load("B404", null);
        // Once the core is disconnected, loading an existing binder fails with 3000, reported to
        // the listener twice and to the request callback.
        fx.core.disconnect();
        CoreFixture.Result<Void> offline = new CoreFixture.Result<>();
        interactor.load(binderId, offline);

        assertEquals(Arrays.asList("load failed 404", "sync failed 404", "load failed 3000", "sync failed 3000"), heard);
        assertEquals(3000, offline.errorCode);
    }

    @Test
    public void onlyWritersPostAndOnlyAuthorsEditWhileSubscribersHearTheFeeds() {
        fx.member(binderId, "u2", 100);
        BinderFeedsInteractor mine = feeds(feedListener);
        CoreFixture.Result<Collection<BinderFeed>> before = new CoreFixture.Result<>();
        // Subscribing before anything is posted answers an empty collection.
        mine.subscribeAllFeeds(before);
        mine.sendTextMessage("hello", "[b]hello[/b]", null, null);
        // The binder has no feed before this post, so the first listed feed is the one just sent.
        BinderFeed hello = EntityBase.ref(binderId, fx.items(binderId, "type", "feed").get(0).stringValueWithKey("item_id"),
                BinderFeed.class);
        mine.updateTextMessage(hello, "hello all", "", null, null, null);

        fx.signIn("u2");
        CoreFixture.Result<Void> viewerPost = new CoreFixture.Result<>();
        // Bo, at access type 100, is refused a post with 403 but may still favourite the feed
        // below.
        feeds(null).sendTextMessage("me too", null, null, viewerPost);
        CoreFixture.Result<Void> viewerFavourite = new CoreFixture.Result<>();
        feeds(null).setFavorite(hello, true, viewerFavourite);
        fx.signIn("u1");
        fx.member(binderId, "u3", 200);
        fx.signIn("u3");
        CoreFixture.Result<Void> othersEdit = new CoreFixture.Result<>();
        // u3 at access type 200 can write to the binder but cannot edit another author's message:
        // 403.
        feeds(null).updateTextMessage(hello, "mine", null, null, null, othersEdit);
        fx.signIn("u1");
        mine.deleteFeed(hello, true, null);
        mine.cleanup();
        // After cleanup, a post made through another interactor is not heard.
        feeds(null).sendTextMessage("unheard", null, null, null);

        assertTrue(before.value.isEmpty());
        assertEquals(Arrays.asList("created 102", "updated 102", "updated 102", "deleted"), heard);
        assertEquals(403, viewerPost.errorCode);
        assertTrue(viewerFavourite.completed);
        assertEquals(403, othersEdit.errorCode);
        // The one comment and one feed left belong to the "unheard" post; deleting hello removed
        // its own comment along with its feed.
        assertEquals(1, fx.items(binderId, "type", "comment").size());
        assertEquals(1, fx.items(binderId, "type", "feed").size());
    }

    @Test
    public void deletingThePinNoticeKeepsThePinnedMessage() {
        BinderFeedsInteractor interactor = feeds(null);
        interactor.sendTextMessage("hello", null, null, null);
        BinderFeed hello = EntityBase.ref(binderId, fx.items(binderId, "type", "feed").get(0).stringValueWithKey("item_id"),
                BinderFeed.class);
        interactor.setPinned(hello, true, null);
        // Pinning adds a separate notice feed, found here by filtering on feed_type 900.
        BinderFeed notice = EntityBase.ref(binderId, fx.items(binderId, "type", "feed", "feed_type", 900).get(0)
                .stringValueWithKey("item_id"), BinderFeed.class);

        // Deleting the notice with true as the second argument still leaves hello's comment, the
        // single one counted below.
        interactor.deleteFeed(notice, true, null);

        assertEquals(1, fx.items(binderId, "type", "comment").size());
    }

    @Test
    public void feedsArePagedAroundASequence() {
        BinderFeedsInteractor interactor = feeds(null);
        // The five posts take sequences 1 to 5 in posting order, as the windows below show.
        for (int i = 1; i <= 5; i++) {
            interactor.sendTextMessage("m" + i, null, null, null);
        }

        // Without a base the backward count takes the latest feeds: 2 gives 4 and 5.
        assertEquals("[4, 5]", window(interactor, null, 2, null));
        // Backward from 3 takes only earlier feeds, not 3 itself; asking for 5 gives the two that
        // exist, 1 and 2.
        assertEquals("[1, 2]", window(interactor, 3L, 5, null));
        // Forward alone likewise leaves out the base: one after 3 is 4.
        assertEquals("[4]", window(interactor, 3L, null, 1));
        // With both counts the base itself is included between them: one before 3, then 3, then
        // one after.
        assertEquals("[2, 3, 4]", window(interactor, 3L, 1, 1));
        // Base 0 lies before every sequence, so forward 1 gives the first feed.
        assertEquals("[1]", window(interactor, 0L, null, 1));
    }

    /**
     * Runs retrieveFeeds and renders the result's sequences in iteration order, such as "[4, 5]";
     * a null count means that direction is not asked for.
     */
    private String window(BinderFeedsInteractor interactor, Long base, Integer backward, Integer forward) {
        CoreFixture.Result<Collection<BinderFeed>> result = new CoreFixture.Result<>();
        interactor.retrieveFeeds(base, backward, forward, result);
        List<Long> sequences = new ArrayList<>();
        for (BinderFeed feed : result.value) {
            sequences.add(feed.getSequence());
        }
        return sequences.toString();
    }

    @Test
    public void aVoiceMessageWaitsLocallyUntilSentAndARecordingReplyGoesToTheFlow() {
        BinderFeedsInteractor interactor = feeds(null);
        // The voice feed exists only locally until it is sent; the same object then reports
        // isServerFeed true, with media of duration 3000.
        BinderFeed voice = interactor.createVoiceMessageFeed("/tmp/v.m4a");
        assertFalse(voice.isServerFeed());
        interactor.sendVoiceMessage(voice, "/tmp/v.m4a", 3000, "Audio", null);
        String fileId = fx.item(binderId, "file", "name", "Plan");
        // A flow whose base object is the file; the reply below is found by this flow_id.
        String flowId = fx.item(binderId, "flow", "base_object_id", fileId, "base_object_type", 70);
        // Passing the file's reference sends the text into the file's flow, so it becomes a flow
        // reply and the flow's comment count is 1.
        interactor.sendTextMessage("nice", null, null, EntityBase.ref(binderId, fileId, EntityBase.class), null, null);

        assertTrue(voice.isServerFeed());
        assertTrue(voice.getBinderComment().hasMedia());
        assertEquals(3000, voice.getBinderComment().getMediaDuration());
        BinderFeed reply = EntityBase.ref(binderId, fx.items(binderId, "type", "feed", "flow_id", flowId).get(0)
                .stringValueWithKey("item_id"), BinderFeed.class);
        assertTrue(reply.isFlowReply());
        assertEquals("nice", reply.getBinderComment().getText());
        assertEquals(1, reply.getFlow().getCommentCount());
    }

    @Test
    public void anInviteNeedingApprovalWaitsForTheOwnerOrADelegate() {
        // Turning on member approval makes an editor's invite wait as a request instead of adding
        // the invitee.
        fx.send("UPDATE_ITEM", binderId, "item_id", binderId, "member_approve_enabled", true);
        String editor = fx.member(binderId, "u2", 200);
        fx.signIn("u2");
        BinderInteractor bos = new BinderInteractorImpl();
        bos.load(binderId, null);
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("cy@example.com"));
        // Bo, the editor at access type 200, invites an email address, which creates a pending
        // request feed.
        bos.inviteMembers(invitees, 200, null, true, null);
        BinderFeedsInteractor requests = feeds(feedListener);
        CoreFixture.Result<Collection<BinderFeed>> pending = new CoreFixture.Result<>();
        requests.subscribePendingInvites(pending);
        BinderFeed request = pending.value.iterator().next();
        CoreFixture.Result<Void> byEditor = new CoreFixture.Result<>();
        // The editor cannot approve the request: setFeedStatus is refused with 403.
        requests.setFeedStatus(request, 20, byEditor);
        // Before approval the invitee is not in the binder even by getMembers(true): only u1 and
        // Bo are counted.
        int waiting = binder().getMembers(true).size();
        // This unrelated post is not heard by the pending-invite subscriber; heard ends up holding
        // only "updated 1100".
        feeds(null).sendTextMessage("unrelated", null, null, null);
        fx.signIn("u1");
        // Approval by u1, the binder owner, with status 20 adds the invitee, records u1's member
        // item as the request's delegate and keeps Bo as its actor.
        feeds(null).setFeedStatus(request, 20, null);

        assertEquals(1100, request.getType());
        assertEquals(403, byEditor.errorCode);
        assertEquals(2, waiting);
        assertEquals(Collections.singletonList("updated 1100"), heard);
        assertEquals(20, request.getStatus());
        assertEquals(meId, request.getDelegate().getId());
        assertEquals(3, binder().getMembers().size());
        assertEquals(0, binder().getPendingInvitesCount());
        assertEquals(editor, request.getActor().getId());
    }

    @Test
    public void anInviteAddsUsersOnceAndTellsTheChat() {
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.load(binderId, null);
        // Listing u2 twice still invites u2 once.
        interactor.sendInvite(null, Arrays.asList("u2", "u2"), null, null, null, 200, null, false, false, false, null);
        interactor.sendInvite(null, Collections.singletonList("u2"), null, null, null, 200, null, false, false, true, null);
        CoreFixture.Result<Void> unknown = new CoreFixture.Result<>();
        // An unknown user id fails the invite with 404.
        interactor.sendInvite(null, Collections.singletonList("nobody"), null, null, null, 200, null, false, false, true, unknown);

        // u2 is invited but not joined: getMembers() counts only u1, while getMembers(true) also
        // counts u2.
        assertEquals(1, binder().getMembers().size());
        assertEquals(2, binder().getMembers(true).size());
        // Across the three calls the binder ends with a single feed, of type 502.
        assertEquals(Collections.singletonList(502L), feedTypes(binderId));
        assertEquals(404, unknown.errorCode);
    }

    @Test
    public void theOwnersCapabilitiesHoldTheTagsTheDelegateAndTheRolePrivileges() {
        // Signing u1 in with has_delegate shows up in the owner capabilities as
        // has_board_owner_delegate.
        fx.signIn("u1", "has_delegate", true);
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.load(binderId, null);
        Map<String, String> tags = new HashMap<>();
        tags.put("Show_Todo", "0");
        interactor.createUniqueTags(tags, null);
        tags.put("Show_Todo", "1");
        // The second call with the same key replaces the value instead of adding a tag, leaving
        // Show_Todo at "1".
        interactor.createUniqueTags(tags, null);
        // Viewer privileges are set directly on the binder item; the test expects this value to
        // allow annotating but not signing.
        fx.send("UPDATE_ITEM", binderId, "item_id", binderId, "board_viewer_privileges", 4L);
        CoreFixture.Result<Map<String, Object>> cap = new CoreFixture.Result<>();
        // The answer is a map keyed by the strings asserted below, with privileges as
        // BinderMemberPrivileges values.
        interactor.fetchOwnerCap(cap);

        assertEquals(true, cap.value.get("has_board_owner_delegate"));
        assertEquals(Collections.singletonMap("Show_Todo", "1"), cap.value.get("tags"));
        assertTrue(((BinderMemberPrivileges) cap.value.get("board_owner_privileges")).canSignFile());
        assertTrue(((BinderMemberPrivileges) cap.value.get("board_viewer_privileges")).canAnnotate());
        assertFalse(((BinderMemberPrivileges) cap.value.get("board_viewer_privileges")).canSignFile());
    }

    @Test
    public void readReceiptsTellWhoReadAFeedAfterItWasPosted() {
        String bo = fx.member(binderId, "u2", 200);
        fx.member(binderId, "u3", 200);
        feeds(null).sendTextMessage("hi", null, null, null);
        BinderFeed hi = EntityBase.ref(binderId, fx.items(binderId, "type", "feed").get(0).stringValueWithKey("item_id"),
                BinderFeed.class);
        fx.signIn("u2");
        // markAsRead runs while u2 is signed in, so it records u2's read of the binder.
        UserBinder.of(binderId).markAsRead(null);
        fx.signIn("u1");
        CoreFixture.Result<List<BinderInteractor.ReadStatus>> statuses = new CoreFixture.Result<>();
        // Statuses cover the other two members, not the poster u1: Bo first, with a read time no
        // earlier than the feed's timestamp, then u3 with 0 for not read.
        new BinderInteractorImpl(binder()).fetchFeedStatus(hi, statuses);

        assertEquals(2, statuses.value.size());
        assertEquals(bo, statuses.value.get(0).member.getId());
        assertTrue(statuses.value.get(0).timestamp >= hi.getTimestamp());
        assertEquals(0, statuses.value.get(1).timestamp);
    }

    @Test
    public void aSigneeDeclinesOnlyAFileStillThereAndWaitingForIt() {
        String signer = fx.member(binderId, "u2", 100);
        String fileId = fx.item(binderId, "signature_file", "name", "Lease", "sign_status", 20);
        fx.item(binderId, "signee", "signature_file_id", fileId, "actor_id", signer, "status", 1);
        SignatureFile file = EntityBase.ref(binderId, fileId, SignatureFile.class);
        // This constructor takes the binder directly, with no init and no listener.
        BinderInteractor interactor = new BinderInteractorImpl(binder());
        CoreFixture.Result<Void> notSignee = new CoreFixture.Result<>();
        // u1 is not the file's signee, so declining is refused with 403.
        interactor.declineSignatureFile(file, "no", notSignee);
        fx.signIn("u2");
        interactor.declineSignatureFile(file, "wrong rent", null);
        fx.signIn("u1");
        interactor.deleteSignatureFile(file, null);
        CoreFixture.Result<Void> gone = new CoreFixture.Result<>();
        // Once the file is deleted, declining it fails with 400, and no signee item is left.
        interactor.declineSignatureFile(file, "late", gone);

        assertEquals(403, notSignee.errorCode);
        // The binder's feeds after the decline and the delete are 1200 then 1201; the refused
        // decline left none.
        assertEquals(Arrays.asList(1200L, 1201L), feedTypes(binderId));
        assertEquals(400, gone.errorCode);
        assertTrue(fx.items(binderId, "type", "signee").isEmpty());
    }

    @Test
    public void aFeedsFileIsCopiedWithItsPagesOnlyIntoABinderTheUserWrites() {
        String fileId = fx.item(binderId, "file", "name", "Plan.pdf");
        fx.item(binderId, "page", "file_id", fileId, "page_type", 0);
        String feedId = fx.item(binderId, "feed", "feed_type", 200, "file_ids", Collections.singletonList(fileId));
        BinderFeed feed = EntityBase.ref(binderId, feedId, BinderFeed.class);
        String other = fx.binder("Other");
        // u1 joins the other binder with access type 100, where the first copy is refused with
        // 403.
        fx.member(other, "u1", 100);
        CoreFixture.Result<Void> readOnly = new CoreFixture.Result<>();
        feeds(null).copyFeedResource(feed, UserBinder.of(other), null, readOnly);
        // UserBinder.of(other).getId() is u1's member item in the other binder; raising it to 200
        // lets the second copy through.
        fx.send("UPDATE_ITEM", other, "item_id", UserBinder.of(other).getId(), "access_type", 200);
        feeds(null).copyFeedResource(feed, UserBinder.of(other), null, null);

        assertEquals(403, readOnly.errorCode);
        List<JsonResponseData> copies = fx.items(other, "type", "file");
        assertEquals(1, copies.size());
        assertEquals("Plan.pdf", copies.get(0).stringValueWithKey("name"));
        assertEquals(1, fx.items(other, "type", "page", "file_id", copies.get(0).stringValueWithKey("item_id")).size());
        // The copy brings the file with its one page and posts a feed of the same type 200 in the
        // target binder.
        assertEquals(Collections.singletonList(200L), feedTypes(other));
    }

    @Test
    public void aPublicLinkCarriesItsTokenOnTheHostsDomainAndAGoneResourceHasNone() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.getInstance().setDomainUrl("https://chat.example.com");
        String resourceId = fx.item(binderId, "resource", "name", "Plan", "extension", "pdf");
        BinderInteractor interactor = new BinderInteractorImpl(binder());
        final List<String> urls = new ArrayList<>();
        // Records the view and download URLs on success and the error code on failure, all in one
        // list, so urls.get(2) holds the second call's outcome.
        OnRequestPublicViewUrlCallback callback = new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                urls.add(viewUrl);
                urls.add(downloadUrl);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                urls.add("failed " + errorCode);
            }
        };
        interactor.fetchPublicViewUrl(EntityBase.ref(binderId, resourceId, BinderResource.class), callback);
        interactor.fetchPublicViewUrl(EntityBase.ref(binderId, "gone", BinderResource.class), callback);

        // The token is read back from the public_view item the successful call created.
        String token = fx.items(binderId, "type", "public_view").get(0).stringValueWithKey("token");
        assertEquals("https://chat.example.com/view/" + token, urls.get(0));
        assertTrue(urls.get(1).endsWith("&t=" + token));
        // A resource id that does not exist fails with 404.
        assertEquals("failed 404", urls.get(2));
    }
}
