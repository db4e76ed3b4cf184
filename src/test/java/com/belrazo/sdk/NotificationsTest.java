/*
 * Tests the SDK's notification helper against pushes built as the host would receive them. One
 * test checks which pushes the helper accepts: those marked with the service's extra, for the
 * signed-in user, about a chat not marked open. It also checks the text and type the helper
 * derives from each push's key and arguments. The other tests check that a bare intent has type 0
 * and that clearing by chat id cancels only that chat's posted notification.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.notification.NotificationStorage;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** A push as the host receives it. */
    private static Intent push(String userId, String binderId, String key, String... args) {
        Intent intent = new Intent();
        // A push without this extra is refused, as the unmarked case below shows.
        intent.putExtra("belrazo", "1");
        intent.putExtra("user_id", userId);
        intent.putExtra(NotificationHelper.BINDER_ID, binderId);
        intent.putExtra(NotificationHelper.ACTION_LOC_KEY, key);
        // Arguments go into extras named arg1, arg2 and so on in the order given, so push(u, c,
        // "MAA", "Ann", "Bob", "Plans") sets arg1 to Ann and arg3 to Plans.
        for (int i = 0; i < args.length; i++) {
            intent.putExtra("arg" + (i + 1), args[i]);
        }
        return intent;
    }

    private static Chat newChat(BelrazoSdk sdk, String topic) {
        SdkFixture.Answer<Chat> created = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat(topic, created);
        return created.get();
    }

    @Test
    public void aPushForTheUserIsCheckedAndItsTextBuiltFromItsKey() {
        BelrazoSdk sdk = SdkFixture.start();
        String ann = SdkFixture.signInNew("Ann");
        String chatId = newChat(sdk, "Plans").getId();
        Context context = RuntimeEnvironment.getApplication();

        Intent added = push(ann, chatId, "MAA", "Ann", "Bob", "Plans");
        assertTrue(NotificationHelper.isValidRemoteNotification(added));
        // The MAA text fills in the three arguments in order.
        assertEquals("Ann added Bob to Plans", NotificationHelper.getNotificationMessageText(context, added));
        // The type is expected to differ by key: 200 here, 100 for the to-do push below.
        assertEquals(200, NotificationHelper.getValidNotificationType(added));
        Intent todo = push(ann, chatId, "TCRA", "Ann", "Buy milk");
        assertEquals("Ann created a to-do", NotificationHelper.generateNotificationMessage(context, todo));
        assertEquals(100, NotificationHelper.getValidNotificationType(todo));
        // A call push carries no chat id, and the caller's name is expected to come from the
        // quoted display name in the request's SIP address.
        Intent call = push(ann, null, "ACA");
        call.putExtra("request", "{\"object\":{\"user\":{\"call_logs\":[{\"peer\":"
                + "{\"sip_address\":\"\\\"Bob Stone\\\" <sip:100@gw.example.com>\"}}]}}}");
        assertEquals("Call from Bob Stone", NotificationHelper.getMXNotificationText(context, call));

        Intent unmarked = push(ann, chatId, "MAA");
        unmarked.removeExtra("belrazo");
        assertFalse(NotificationHelper.isValidRemoteNotification(unmarked));
        // A push for a different user id is refused.
        assertFalse(NotificationHelper.isValidRemoteNotification(push("carl" + ann, chatId, "MAA")));
        // The chat screen marks its chat open while it shows.
        ApplicationDelegate.getInstance().setOpenedBinder(UserBinder.of(chatId));
        // The same push is now refused because its chat is the one marked open, while a push for
        // another chat still passes.
        assertFalse(NotificationHelper.isValidRemoteNotification(added));
        assertTrue(NotificationHelper.isValidRemoteNotification(push(ann, newChat(sdk, "Trip").getId(), "MAA")));
        // Unmarks the open chat, which is held by the shared application delegate.
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    @Test
    public void anIntentWithoutExtrasHasNoNotificationType() {
        assertEquals(0, NotificationHelper.getValidNotificationType(new Intent()));
    }

    @Test
    public void aChatsNotificationIsClearedByTheChatsId() {
        BelrazoSdk sdk = SdkFixture.start();
        SdkFixture.signInNew("Ann");
        String plans = newChat(sdk, "Plans").getId();
        String trip = newChat(sdk, "Trip").getId();
        Context context = ApplicationDelegate.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The host posts each chat's notification and saves its id.
        manager.notify(7, new Notification.Builder(context, "chats").setContentText("Plans").build());
        // The helper is expected to find each notification by the id saved under its chat id.
        NotificationStorage.saveNotificationID(context, plans, 7);
        manager.notify(8, new Notification.Builder(context, "chats").setContentText("Trip").build());
        NotificationStorage.saveNotificationID(context, trip, 8);

        NotificationHelper.clearNotificationByBinderId(plans);

        // Only notification 7, saved for Plans, is cancelled.
        assertNull(shadowOf(manager).getNotification(7));
        assertNotNull(shadowOf(manager).getNotification(8));
    }
}
