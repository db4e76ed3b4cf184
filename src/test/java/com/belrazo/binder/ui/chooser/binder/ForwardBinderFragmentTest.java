/*
 * Robolectric test of the forward chooser: it lists the user's chats, posts an ActionEvent on the
 * bus when one is picked, then closes. Sign-in and chat creation reuse FilesFragmentTest's static
 * helpers. The chooser is launched through UIDevice.showAdaptiveUI, and the intent it starts is
 * built into an MXStackActivity.
 */
package com.belrazo.binder.ui.chooser.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragmentTest;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForwardBinderFragmentTest {

    /**
     * Bus subscriber that keeps only the most recent ActionEvent it receives.
     */
    public static class Heard {
        ActionEvent event;

        @Subscribe
        public void onEvent(ActionEvent event) {
            this.event = event;
        }
    }

    @Test
    public void forwardsToThePickedChatAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        FilesFragmentTest.signIn("Ann");
        String plans = FilesFragmentTest.chat("Plans");
        String trip = FilesFragmentTest.chat("Trip");
        Bundle args = new Bundle();
        // Both arguments must come back on the event: the action id as the event id, and the args
        // Bundle (carrying sourceBoardId) as its tag.
        args.putInt("action_id", 180);
        args.putString("sourceBoardId", plans);
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView chats = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // "Plans" is at position 0, so position 1 is "Trip", which the click below picks.
        assertEquals(plans, ((UserBinder) chats.getItemAtPosition(0)).getBinderId());

        Heard heard = new Heard();
        BusProvider.getInstance().register(heard);
        try {
            chats.performItemClick(null, 1, 1);
        } finally {
            BusProvider.getInstance().unregister(heard);
        }
        assertEquals(180, heard.event.getId());
        assertEquals(trip, ((UserBinder) heard.event.getSource()).getBinderId());
        assertEquals(plans, ((Bundle) heard.event.getTag()).getString("sourceBoardId"));
        assertTrue(activity.isFinishing());
    }
}
