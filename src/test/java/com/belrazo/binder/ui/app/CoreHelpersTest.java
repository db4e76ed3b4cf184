/*
 * Tests two core helpers. DefaultBinderSdkLock keeps a per-user database password in the
 * "isdk_lock" shared preferences, which a new instance can read back. ConnectionStatusHelper
 * reports the core's connection changes as integer codes until cleanup.
 */
package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.MxBinderSDKDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    @Test
    public void theLockKeepsTheDatabasePasswordCipheredForTheNextInstance() {
        Context context = RuntimeEnvironment.getApplication();
        MxBinderSDKDB lock = new DefaultBinderSdkLock(context);

        // The password is stored under the user id, here u1.
        assertTrue(lock.SetDBPassToKeyChain("u1", "s3cret pass"));

        assertEquals("s3cret pass", lock.GetDBPassFromKeyChain("u1"));
        // A separate lock instance on the same context reads the same password, so the stored
        // value does not depend on one instance's memory.
        assertEquals("s3cret pass", new DefaultBinderSdkLock(context).GetDBPassFromKeyChain("u1"));
        String stored = context.getSharedPreferences("isdk_lock", Context.MODE_PRIVATE).getString("u1", "");
        // The preference value is stored in a form that does not contain the plain password text.
        assertFalse(stored.contains("s3cret"));
        assertTrue(lock.RemoveDBPassFromKeyChain("u1"));
        // After removal a fresh instance gets an empty string, not null, for the same user.
        assertEquals("", new DefaultBinderSdkLock(context).GetDBPassFromKeyChain("u1"));
    }

    @Test
    public void theHelperReportsTheCoresConnectionStatesAsCodes() {
        MxBinderSdk core = new MxBinderSdk();
        // The core is installed in SdkFactory before the helper is constructed, so the helper
        // reports this core's state changes.
        SdkFactory.setBinderSdk(core);
        final List<Integer> codes = new ArrayList<>();
        ConnectionStatusHelper helper = new ConnectionStatusHelper();
        helper.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer code) {
                codes.add(code);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });

        core.connect();
        core.disconnect();
        helper.cleanup();
        core.connect();

        // The codes arrive in the order of the calls above. The connect after cleanup is part of
        // that sequence and must leave the list at exactly three codes.
        assertEquals(Arrays.asList(3, 1, 2), codes);
    }
}
