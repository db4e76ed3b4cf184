package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.model.entity.UserBinder;

import java.io.File;
import java.util.List;

/**
 * Holds the host app's Context for the SDK: its resources, its folders and the state the screens
 * share (the opened binder, the files handed in to open, whether the app is in the foreground).
 * The SDK's start calls {@link #init(Context)} once, before any screen or resource is used.
 */
public class ApplicationDelegate {

    private static final String PREFS = "mx_app_delegate";
    private static final String KEY_LAST_USER_ID = "last_user_id";
    /** The user agent the SDK reports to its server. */
    private static final String USER_AGENT = "Belrazo SDK";

    private static ApplicationDelegate sInstance;

    private final Context mContext;
    private final BizServerFactory mBizServerFactory = new BizServerFactory(new BizServerProvider(USER_AGENT));
    private int mStartedActivities;
    private String mDomainUrl;
    private IcalFactory mIcalFactory;
    private PartnerServiceFactory mPartnerServiceFactory;
    private LocationServiceFactory mLocationServiceFactory;
    private UserBinder mOpenedBinder;
    private List<Uri> mOpenInUris;

    private ApplicationDelegate(Context application) {
        mContext = application;
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(new ForegroundCounter());
        }
    }

    /**
     * Sets the delegate up with the host's Context. A second call with the same application keeps
     * the delegate.
     */
    public static synchronized ApplicationDelegate init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new ApplicationDelegate(application);
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static ApplicationDelegate getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.mContext;
    }

    public Context getApplication() {
        return mContext;
    }

    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return getContext().getResources().getQuantityString(resId, quantity, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    /**
     * @return the dimension in whole pixels
     */
    public static int getDimen(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    public static int getInteger(int resId) {
        return getContext().getResources().getInteger(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /**
     * @return the folder for short-lived files (recordings, camera shots, rendered images)
     */
    public static String getTempFolder() {
        File dir = new File(getContext().getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * @return the folder for the files the SDK keeps
     */
    public String getAppDataFolder() {
        File dir = mContext.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * @return the id of the user who signed in last on this device, or null
     */
    public static String getLastUserId() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_USER_ID, null);
    }

    public void setLastUserId(String userId) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_USER_ID, userId).apply();
    }

    /**
     * @return the server's base URL (no trailing slash), which the public links of files start with
     */
    public String getDomainUrl() {
        return mDomainUrl;
    }

    public void setDomainUrl(String domainUrl) {
        mDomainUrl = domainUrl;
    }

    public BizServerFactory getBizServerFactory() {
        return mBizServerFactory;
    }

    /**
     * @return true while one of the host's activities is started
     */
    public boolean isForeground() {
        return mStartedActivities > 0;
    }

    public IcalFactory getIcalFactory() {
        return mIcalFactory;
    }

    public void setIcalFactory(IcalFactory factory) {
        mIcalFactory = factory;
    }

    /**
     * @return the host's providers of contacts, cloud storage and push, or null
     */
    public PartnerServiceFactory getPartnerServiceFactory() {
        return mPartnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory factory) {
        mPartnerServiceFactory = factory;
    }

    /**
     * @return the host's {@link LocationServiceFactory}, or null
     */
    public LocationServiceFactory getLocationServiceFactory() {
        return mLocationServiceFactory;
    }

    /**
     * @param factory a {@link LocationServiceFactory}, or null for a location screen without map
     */
    public void setLocationServiceFactory(LocationServiceFactory factory) {
        mLocationServiceFactory = factory;
    }

    /**
     * @return the binder whose chat is open, or null
     */
    public UserBinder getOpenedBinder() {
        return mOpenedBinder;
    }

    public void setOpenedBinder(UserBinder binder) {
        mOpenedBinder = binder;
    }

    /**
     * @return the files another app handed in to open in the next chat, or null
     */
    public List<Uri> getOpenInUris() {
        return mOpenInUris;
    }

    public void setOpenInUris(List<Uri> uris) {
        mOpenInUris = uris;
    }

    /**
     * The server the SDK talks to, as the screens ask for it.
     */
    public static class BizServerFactory {
        private final BizServerProvider mProvider;

        BizServerFactory(BizServerProvider provider) {
            mProvider = provider;
        }

        public BizServerProvider getProvider() {
            return mProvider;
        }
    }

    public static class BizServerProvider {
        private final String mUserAgent;

        BizServerProvider(String userAgent) {
            mUserAgent = userAgent;
        }

        public String getUserAgent() {
            return mUserAgent;
        }
    }

    private class ForegroundCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
