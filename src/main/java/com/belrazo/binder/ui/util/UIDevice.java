package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.URL;

/**
 * Screens and device services for the UI. A screen is a fragment shown by a container activity
 * (Navigator.getActivity(8) and its kind): showAdaptiveUI starts the activity with the fragment's
 * class name and arguments in its intent; destroyAdaptiveUI closes it again.
 */
public class UIDevice {

    private static final String TAG = "UIDevice";

    /** Intent extras the container activity (MXStackActivity) reads. */
    private static final String EXTRA_FRAGMENT_CLASS = "primary_fragment_clazz";
    private static final String EXTRA_FRAGMENT_ARGS = "primary_fragment_args";
    private static final String EXTRA_FRAGMENT_TAG = "primary_fragment_tag";

    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    private UIDevice() {
    }

    // ---- screens

    public static void showAdaptiveUI(Context context, Class<?> activityClass, Class<?> fragmentClass, Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentClass.getName(), args, null);
    }

    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentName, Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentName, args, null);
    }

    /**
     * Starts activityClass showing the fragment named fragmentName with args (and the tag, when
     * given). From a context that is not an activity the activity starts in a new task.
     */
    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentName, Bundle args, String tag) {
        if (context == null || activityClass == null) {
            Log.w(TAG, "showAdaptiveUI: no context or activity for {}", fragmentName);
            return;
        }
        Intent intent = createIntent(context, activityClass, fragmentName, args, tag);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Like showAdaptiveUI, but the result comes back to fragment's onActivityResult (the
     * activity's when fragment is null) under requestCode.
     */
    public static void showAdaptiveUIForResult(FragmentActivity activity, Fragment fragment, int requestCode,
                                               Class<?> activityClass, String fragmentName, Bundle args) {
        showAdaptiveUIForResult(activity, fragment, requestCode, activityClass, fragmentName, args, null);
    }

    /** The same, with the fragment under tag (when given). */
    public static void showAdaptiveUIForResult(FragmentActivity activity, Fragment fragment, int requestCode,
                                               Class<?> activityClass, String fragmentName, Bundle args, String tag) {
        if (activity == null || activityClass == null) {
            Log.w(TAG, "showAdaptiveUIForResult: no activity for {}", fragmentName);
            return;
        }
        Intent intent = createIntent(activity, activityClass, fragmentName, args, tag);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent createIntent(Context context, Class<?> activityClass, String fragmentName, Bundle args, String tag) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentName);
        if (args != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        }
        if (tag != null) {
            intent.putExtra(EXTRA_FRAGMENT_TAG, tag);
        }
        return intent;
    }

    /**
     * Closes the screen: finishes the activity the context belongs to.
     */
    public static void destroyAdaptiveUI(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Closes the fragment's screen: pops it when it was pushed over another one, otherwise
     * finishes the activity.
     */
    public static void destroyAdaptiveUI(FragmentActivity activity, Fragment fragment) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = fragment == null ? null : fragment.getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            activity.finish();
        }
    }

    /**
     * Finishes the activity with the result for the screen that started it.
     */
    public static void destroyAdaptiveUI(FragmentActivity activity, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode, data);
        activity.finish();
    }

    public static void destroyAdaptiveUIForResult(FragmentActivity activity, int resultCode, Intent data) {
        destroyAdaptiveUI(activity, resultCode, data);
    }

    /**
     * Shows fragment (with args) over the current one in the activity's container, which is hidden
     * but keeps its view (its presenter still reaches it); kept on the back stack when
     * addToBackStack is set.
     */
    public static void pushFragment(FragmentActivity activity, Fragment fragment, Bundle args, boolean addToBackStack) {
        pushFragment(activity, fragment, args, addToBackStack, null);
    }

    public static void pushFragment(FragmentActivity activity, Fragment fragment, Bundle args, boolean addToBackStack, String tag) {
        FragmentTransaction ft = beginPush(activity, fragment, args);
        if (ft == null) {
            return;
        }
        addOver(activity, ft, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Pushes fragment onto the back stack with the given enter and exit animations (also used,
     * reversed, when it is popped).
     */
    public static void pushFragment(FragmentActivity activity, Fragment fragment, Bundle args, int enterAnim, int exitAnim, String tag) {
        FragmentTransaction ft = beginPush(activity, fragment, args);
        if (ft == null) {
            return;
        }
        ft.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        addOver(activity, ft, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    private static FragmentTransaction beginPush(FragmentActivity activity, Fragment fragment, Bundle args) {
        if (activity == null || fragment == null) {
            return null;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        return activity.getSupportFragmentManager().beginTransaction();
    }

    private static void addOver(FragmentActivity activity, FragmentTransaction ft, Fragment fragment, String tag) {
        Fragment current = activity.getSupportFragmentManager().findFragmentById(getContainerId(activity));
        if (current != null) {
            ft.hide(current);
        }
        ft.add(getContainerId(activity), fragment, tag);
    }

    /** The view holding the activity's screens: content_frame in the container activities. */
    private static int getContainerId(FragmentActivity activity) {
        return activity.findViewById(R.id.content_frame) != null ? R.id.content_frame : android.R.id.content;
    }

    /**
     * Goes back one fragment, or closes the activity when there is none to go back to.
     */
    public static void popFragment(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return;
            }
        }
        activity.finish();
    }

    /**
     * Opens the image a rich-text view shows (its URL is the view's tag) in the preview screen.
     */
    public static void tapOnBBCodeImage(Context context, ImageView view) {
        if (view == null || !(view.getTag() instanceof String) || TextUtils.isEmpty((String) view.getTag())) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("img_url", (String) view.getTag());
        showAdaptiveUI(context, Navigator.getActivity(8), BBCodePreviewFragment.class.getName(), args);
    }

    // ---- other apps

    public static void openURL(Context context, URL url) {
        if (url == null) {
            return;
        }
        startView(context, Uri.parse(url.toString()), null);
    }

    public static void playVideo(Context context, Uri uri) {
        startView(context, uri, "video/*");
    }

    public static void playVideo(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            playVideo(context, Uri.parse(uri));
        }
    }

    public static void playAudio(Context context, Uri uri) {
        startView(context, uri, "audio/*");
    }

    private static void startView(Context context, Uri uri, String type) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, type);
        }
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app to view {}", uri);
        }
    }

    // ---- device

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The display's size in pixels.
     */
    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The status bar's height in pixels: where the activity's window content starts, or the
     * system's status bar dimension when the window is not laid out yet.
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideSoftKeyboard(Context context) {
        AndroidUtils.hideSoftKeyboard(context, null);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        AndroidUtils.hideSoftKeyboard(context, view);
    }

    public static void showSoftKeyboard(Context context, View view) {
        AndroidUtils.showSoftKeyboard(context, view);
    }

    /**
     * Whether the soft keyboard covers part of the activity's window (more than a quarter of its
     * height is hidden).
     */
    public static boolean isSoftShowing(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getHeight();
        return height > 0 && height - frame.bottom > height / 4;
    }

    /**
     * Whether an editor action or key event means "done": the Done action or Enter pressed.
     */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * Whether the system download manager is there and not switched off.
     */
    public static boolean isDownloadManagerEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            // the downloads provider is not a package of its own here
        }
        return context.getSystemService(Context.DOWNLOAD_SERVICE) != null;
    }

    /**
     * Whether the app's manifest asks for the permission.
     */
    public static boolean isPermissionDeclared(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (permission.equals(p)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "isPermissionDeclared: no package info");
        }
        return false;
    }

    // ---- toasts

    public static void showShortToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastMessageCenter(Context context, String text) {
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /** The activity behind the context, or null. */
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
