/*
 * Tests pieces of the app layer. These are feature flags backed by bool resources, the forced or
 * normal upgrade dialog and how its buttons reach the host activity, Glide loading of page and
 * entry thumbnails, and the host's iCal provider used to describe repeat rules. Tests that need
 * the SDK start it on the Robolectric application, and the thumbnail test also signs in a user.
 * The Glide test writes real PNG files to the cache dir and then polls the main looper until the
 * images appear or a load failure is flagged. The iCal test swaps the ApplicationDelegate
 * singleton's factory and puts it back to null at the end.
 */
package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.ui.flaggr.FlagNotFoundException;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPiecesTest {

    /**
     * The id is also used as the user's name and as the local part of the email. A sign-in error
     * fails the test at once.
     */
    private static BelrazoSdk startSignedIn(String userId) {
        BelrazoSdk sdk = BelrazoSdk.start(RuntimeEnvironment.getApplication());
        sdk.signIn(userId, userId, userId + "@example.com", new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                fail(errorMsg);
            }
        });
        return sdk;
    }

    @Test
    public void theFeatureFlagsReadTheirResourcesAndMayBeTurnedByName() {
        BelrazoSdk.start(RuntimeEnvironment.getApplication());
        Flaggr flags = Flaggr.getInstance();
        // The starting values come from the bool resources, so enable_todo_option reads as true
        // and the outgoing-text-colour flag as false.
        assertTrue(flags.isEnabled(R.bool.enable_todo_option));
        assertFalse(flags.isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config));

        // A flag can be turned off by its resource name and back on by its resource id, and both
        // reach the same flag.
        flags.disable("enable_todo_option");
        assertFalse(flags.isEnabled(R.bool.enable_todo_option));
        flags.enable(R.bool.enable_todo_option);
        assertTrue(flags.isEnabled(R.bool.enable_todo_option));
        try {
            // A name with no matching bool resource throws FlagNotFoundException instead of
            // creating a flag.
            flags.enable("enable_teleport");
            fail();
        } catch (FlagNotFoundException expected) {
            // no such bool
        }
    }

    /** A host activity that hears the upgrade dialog's answers. */
    public static class UpgradingHost extends FragmentActivity implements ForceUpgradingDialog.OnForceUpgradingListener {
        /**
         * Records each answer in order. A normal upgrade's answer also carries the apk URL passed
         * to the dialog.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onVersionUpgradeNow() {
            answers.add("now");
        }

        @Override
        public void onNormalVersionUpgradeNow(String apkUrl) {
            answers.add("now " + apkUrl);
        }

        @Override
        public void onVersionUpgradeLater() {
            answers.add("later");
        }
    }

    private static void answer(UpgradingHost host, int type, int button) {
        // The same apk name is given for both dialog types, but only the normal upgrade hands it
        // back to the host.
        ForceUpgradingDialog dialog = ForceUpgradingDialog.newInstance(type, "belrazo-2.apk");
        dialog.show(host.getSupportFragmentManager(), "upgrade");
        // Pending transactions are run so the dialog's view exists before the button is looked up
        // and clicked.
        host.getSupportFragmentManager().executePendingTransactions();
        dialog.getView().findViewById(button).performClick();
        // Transactions are run again so the dismissal started by the click takes effect before the
        // check that the dialog is gone.
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theUpgradeDialogTellsTheHostWhichAnswerWasGiven() {
        UpgradingHost host = Robolectric.buildActivity(UpgradingHost.class).setup().get();
        // A forced upgrade answers "now" without the URL, which tells it apart from the normal
        // upgrade's answer.
        answer(host, ForceUpgradingDialog.FORCE_UPGRADE_TYPE, R.id.btn_update);
        answer(host, ForceUpgradingDialog.NORMAL_UPGRADE_TYPE, R.id.btn_update);
        answer(host, ForceUpgradingDialog.NORMAL_UPGRADE_TYPE, R.id.btn_later);
        assertEquals(Arrays.asList("now", "now belrazo-2.apk", "later"), host.answers);
    }

    /**
     * Writes a 64 by 32 PNG under the given name in the app's cache dir and returns its absolute
     * path. That path is used as an item's thumbnail_path.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the main looper until each view shows a picture, or the load failed. */
    private static void waitFor(boolean[] failed, ImageView... views) throws InterruptedException {
        // Makes at most 1000 rounds of 10 ms, which is about ten seconds. Each round idles the
        // main looper so Glide's posted results reach the views. A true failed[0] stops the loop
        // early.
        for (int i = 0; i < 1000 && !failed[0]; i++) {
            boolean shown = true;
            for (ImageView view : views) {
                shown &= view.getDrawable() != null;
            }
            if (shown) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageAndEntryThumbnailsLoadThroughGlide() throws Exception {
        startSignedIn("glide.ann");
        String chatId = ApiCalls.send("CREATE_BINDER", null, "name", "Plans").getDatas().stringValueWithKey("item_id");
        Context context = RuntimeEnvironment.getApplication();
        // The server's page and agent entry, with the thumbnails downloaded.
        BinderPage page = EntityBase.ref(chatId, ApiCalls.send("CREATE_ITEM", chatId, "type", "page",
                "thumbnail_path", picture("page.png"), "thumbnail_sequence", 1).getDatas().stringValueWithKey("item_id"),
                BinderPage.class);
        Entry entry = EntityBase.ref(chatId, ApiCalls.send("CREATE_ITEM", chatId, "type", "entry",
                "thumbnail_path", picture("entry.png")).getDatas().stringValueWithKey("item_id"), Entry.class);

        ImageView pageView = new ImageView(context);
        // The page goes through MXImageLoader, while the entry goes straight to Glide through a
        // TransferGetThumbnailTask. Both are sized to the 64 by 32 picture.
        MXImageLoader.loadPageThumbnail(page, pageView, 64, 32);
        ImageView entryView = new ImageView(context);
        Glide.with(context).load(new TransferGetThumbnailTask(entry)).apply(new RequestOptions().override(64, 32))
                .into(entryView);
        // The flag array given here is never set, so only the two drawables appearing or the round
        // limit end the wait.
        waitFor(new boolean[]{false}, pageView, entryView);
        assertEquals(64, ((BitmapDrawable) pageView.getDrawable()).getBitmap().getWidth());
        assertEquals(32, ((BitmapDrawable) entryView.getDrawable()).getBitmap().getHeight());

        final boolean[] noThumbnail = {false};
        // A page with an empty thumbnail path is expected to make the Glide load fail.
        BinderPage blank = EntityBase.ref(chatId, ApiCalls.send("CREATE_ITEM", chatId, "type", "page",
                "thumbnail_path", "").getDatas().stringValueWithKey("item_id"), BinderPage.class);
        Glide.with(context).load(blank).apply(new RequestOptions().override(64, 32).signature(PageThumbKey.obtain(blank)))
                .listener(new RequestListener<android.graphics.drawable.Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<android.graphics.drawable.Drawable> target, boolean first) {
                        noThumbnail[0] = true;
                        // Returning false leaves Glide's own failure handling in place. The
                        // listener only records that the failure happened.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model,
                                                   Target<android.graphics.drawable.Drawable> target,
                                                   DataSource source, boolean first) {
                        return false;
                    }
                }).into(new ImageView(context));
        // The fresh ImageView never gets a drawable, so only the failure flag or the round limit
        // ends this wait.
        waitFor(noThumbnail, new ImageView(context));
        assertTrue(noThumbnail[0]);
    }

    @Test
    public void theHostsIcalProviderReadsTheRepeatRules() {
        BelrazoSdk.start(RuntimeEnvironment.getApplication());
        final List<RepeatEntity> asked = new ArrayList<>();
        // The provider records every RepeatEntity it is asked about. It always answers with a
        // weekly rule with interval 2, and BinderUtil turns that rule into "every 2 weeks".
        ApplicationDelegate.getInstance().setIcalFactory(new IcalFactory() {
            @Override
            public IcalProvider getProvider() {
                return new IcalProvider() {
                    @Override
                    public String toRRule(RepeatEntity entity) {
                        asked.add(entity);
                        return "RRULE:FREQ=WEEKLY;INTERVAL=2";
                    }

                    @Override
                    public RepeatEntity fromRRule(String rrule) {
                        return null;
                    }
                };
            }
        });
        RepeatEntity repeat = new RepeatEntity();
        repeat.setFreqType(2);

        assertEquals("every 2 weeks", BinderUtil.getRepeatMeetFrequencyDescription(repeat));
        assertEquals(Arrays.asList(repeat), asked);
        // The factory is cleared because ApplicationDelegate is a shared singleton, and later
        // tests would otherwise get this provider.
        ApplicationDelegate.getInstance().setIcalFactory(null);
    }
}
