/*
 * Opens a chat's Files tab in an MXStackActivity and checks real sizes after laying out the window
 * at 1080 x 1920. Setup signs in, sets file_view_mode to 0 for the list-mode check, and creates a
 * chat with one top-level file. It then wraps the chat as a parcel under "UserBinderVO" and hands
 * ChatTab to UIDevice.showAdaptiveUI. The activity that call starts is taken from the
 * application's shadow and built with Robolectric.
 */
package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The chat's Files tab laid out on a screen of 1080 x 1920. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MXStackActivity activity;

    @Before
    public void openTheFilesTab() throws Exception {
        FilesFragmentTest.signIn("Ann");
        GlobalSettings.write("file_view_mode", 0);
        String binderId = FilesFragmentTest.chat("Plans");
        FilesFragmentTest.upload(binderId, null, "budget.pdf");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(UserBinder.of(binderId));
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // Declares a camera before the tab is created, as the tab-flow tests do.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), FilesFragmentTest.ChatTab.class.getName(), args);
        activity = Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measures and lays out the whole window at exact sizes, so widths and heights read afterwards
     * are real pixels rather than 0.
     */
    private void layout() {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aFileRowInListModeShowsItsNameAtRowHeight() {
        layout();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The last laid-out row, which here holds the chat's only file.
        View row = list.getChildAt(list.getChildCount() - 1);
        TextView name = row.findViewById(R.id.tv_name);
        assertEquals("budget.pdf", name.getText().toString());
        // In list mode the name spans more than 300 px, and the row stays under 200 px high.
        assertTrue(name.getWidth() > 300);
        assertTrue(row.getHeight() < 200);
    }

    @Test
    public void theAddPanelShowsAllItsEntries() {
        // The panel is opened before layout so its entries are measured with it.
        activity.findViewById(R.id.btn_add_file).performClick();
        layout();
        RecyclerView entries = activity.findViewById(R.id.add_file_recyclerView);
        int count = entries.getAdapter().getItemCount();
        assertEquals(6, count);
        // Every entry got a laid-out child, and the last one ends within the list's width, so none
        // is cut off on the right.
        assertEquals(count, entries.getChildCount());
        assertTrue(entries.getChildAt(count - 1).getRight() <= entries.getWidth());
    }
}
