/*
 * Robolectric tests of shared UI plumbing. They check that MXStackActivity hosts the fragment
 * named in its launch intent, that AlertDialogFragment sends button clicks back to the fragment
 * that showed it, and that the bus from BusProvider delivers ActionEvents. setUp initializes
 * ApplicationDelegate before each test. open() goes through UIDevice.showAdaptiveUI and builds the
 * activity from the intent it started.
 */
package com.belrazo.binder.ui.common;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiFoundationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationDelegate.init(app);
    }

    /**
     * Consumes the next started intent, so it must be called right after the showAdaptiveUI call
     * that produced it.
     */
    private MXStackActivity open(String fragmentName, Bundle args) {
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), fragmentName, args);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
    }

    @Test
    public void containerShowsTheNamedFragmentAndRoutesItsBar() {
        Bundle args = new Bundle();
        args.putString("bbcode", "<b>hello</b>");
        MXStackActivity activity = open(BBCodePreviewFragment.class.getName(), args);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof BBCodePreviewFragment);
        assertEquals("<b>hello</b>", shown.getArguments().getString("bbcode"));

        // The fragment's bar has a Close button, whose click reaches the fragment, which closes.
        activity.findViewById(R.id.btn_right_text).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Fragment hosted by the container in the dialog test. Each time the positive button reaches
     * it, it records "tag:itemId", for example "remove_dlg:i1".
     */
    public static class AskingFragment extends MXFragment {
        final List<String> heard = new ArrayList<>();

        void ask() {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage("Remove it?");
            // The fragment listens for both buttons, but only the positive handler is overridden,
            // so only OK clicks are recorded.
            builder.setPositiveButton(R.string.OK, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle extras = new Bundle();
            extras.putString("itemId", "i1");
            // The extras come back as the dialog fragment's arguments, which is where
            // onClickPositive reads itemId.
            builder.setExtras(extras);
            showDialog(builder.create(), "remove_dlg");
        }

        @Override
        public void onClickPositive(AlertDialogFragment dialog) {
            heard.add(dialog.getTag() + ":" + dialog.getArguments().getString("itemId"));
        }
    }

    @Test
    public void alertButtonReachesTheFragmentThatOpenedIt() {
        MXStackActivity activity = open(AskingFragment.class.getName(), null);
        AskingFragment fragment = (AskingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        fragment.ask();
        // Idling lets the dialog fragment transaction commit, so the lookup by tag finds it.
        ShadowLooper.idleMainLooper();
        AlertDialogFragment alert = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remove_dlg");
        Dialog dialog = alert.getDialog();
        ((Button) dialog.findViewById(android.R.id.button1)).performClick();
        ShadowLooper.idleMainLooper();

        // Exactly one entry shows the click reached the fragment once, with the tag and extras of
        // the dialog it opened.
        assertEquals(1, fragment.heard.size());
        assertEquals("remove_dlg:i1", fragment.heard.get(0));
    }

    public static class Listener {
        final List<ActionEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ActionEvent event) {
            events.add(event);
        }
    }

    @Test
    public void postedActionEventReachesSubscriber() {
        Listener listener = new Listener();
        BusProvider.getInstance().register(listener);
        try {
            Object source = new Object();
            // The assertions right after post rely on the event being delivered before post
            // returns.
            BusProvider.getInstance().post(new ActionEvent(source, 125));
            assertEquals(1, listener.events.size());
            assertSame(source, listener.events.get(0).getSource());
            assertEquals(125, listener.events.get(0).getId());
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
    }
}
