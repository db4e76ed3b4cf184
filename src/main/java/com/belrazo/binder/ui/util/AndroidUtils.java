/*
 * Static helpers for the UI layer. They cover network checks against both the device's active
 * network and the SDK connection state, date and time strings built from DateUtils flag sets, and
 * a few small views (a list adapter and a three-button popup). They also handle keyboard and
 * rotation control, reading streams and file headers, and drawing a drawable into a bitmap. The
 * class keeps no state. Several helpers use the application context from ApplicationDelegate
 * instead of a passed one. Helpers that take an activity, view, stream, path or drawable return
 * early on null, giving null, false or nothing.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private AndroidUtils() {
    }

    /**
     * Whether the device has a network and the core is connected. When not, the user is told so
     * and false is returned.
     */
    public static boolean checkNetwork(Context context) {
        // Both conditions must hold: a device network is not enough while the SDK connection is
        // anything but CONNECTED. Because of the short-circuit, the SDK is not asked when the
        // device is offline. A null context counts as offline, and then no toast is shown.
        boolean online = isNetworkConnected(context)
                && SdkFactory.getBinderSdk().getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED;
        if (!online && context != null) {
            Toast.makeText(context.getApplicationContext(), R.string.util_no_network_connection, Toast.LENGTH_SHORT).show();
        }
        return online;
    }

    private static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * A null context or a missing connectivity service gives null, which both callers read as not
     * connected.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * This is true only when the active network is connected and is of type Wi-Fi, so a connected
     * mobile network gives false.
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork(ApplicationDelegate.getContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A list adapter over the string resources in items (key = item id, value = string id), in
     * the order of their keys; getItemId(position) gives the key back.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray items) {
        // The labels are copied now, in the SparseIntArray's ascending key order, but getItemId
        // reads items live. The array must therefore not change after the adapter is built. For
        // example, {5 → A, 2 → B} gives labels [B, A], and getItemId(0) returns 2.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            labels.add(context.getString(items.valueAt(i)));
        }
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public long getItemId(int position) {
                return items.keyAt(position);
            }

            // The ids are the caller's keys, not positions, so they stay tied to the same item.
            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
    }

    /**
     * A recording's elapsed time: "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static CharSequence formatClipTime(long hour, long minute, long second) {
        // For example, (1, 5, 9) gives "1:05:09" and (0, 5, 9) gives "05:09". The minutes are not
        // carried over into hours, so (0, 75, 0) prints "75:00". Locale.US keeps the digits ASCII.
        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    public static int getSystemHourFormat(Context context) {
        // The result is a DateUtils flag to OR into other flags, so any time shown follows the
        // user's 12/24-hour setting.
        return android.text.format.DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * A due date: weekday, date and year, e.g. "Fri, Jan 5, 2024".
     */
    public static String formatDueDate(long time) {
        return DateUtils.formatDateTime(ApplicationDelegate.getContext(), time, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * A reminder: the due date form plus the time of day.
     */
    public static String formatRemindDate(long time) {
        Context context = ApplicationDelegate.getContext();
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME | getSystemHourFormat(context));
    }

    /**
     * Date with year and time, e.g. "Jan 5, 2024, 3:05 PM".
     */
    public static String formatFileModifiedTimeAddYear(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME | getSystemHourFormat(context));
    }

    /**
     * Time relative to now: "5 minutes ago", "in 2 hours", "Yesterday", ...
     */
    public static CharSequence formatRelativeTimeStampString(Context context, long time) {
        // Differences are counted at a resolution of at least whole minutes, and
        // FORMAT_ABBREV_RELATIVE shortens the unit words.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Today's times as the time of day, this year's as the date, older ones with the year; with
     * fullFormat always the date, year and time.
     */
    public static String formatTimeStampString(Context context, long time, boolean fullFormat) {
        // Both calendars use the default time zone, so "today" and "this year" are judged locally.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
        // The checks run in order: a different year shows date and year, a different day of the
        // same year shows the date, and otherwise the time. For example, with today being March
        // 10, a time on March 3 of the same year gives only the date, such as "Mar 3".
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        if (fullFormat) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
        }
        // The hour-format flag is added only when a time is shown, e.g. "15:05" for a 24-hour
        // user.
        if ((flags & DateUtils.FORMAT_SHOW_TIME) != 0) {
            flags |= getSystemHourFormat(context);
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * The popup an anonymous signer sees on closing: sign later, decline to sign, or cancel. The
     * buttons (btn_close_and_sign_later, btn_close_and_decline_to_sign, btn_cancel) report to
     * listener.
     */
    public static PopupWindow getAnonymousSignCancelPopupWindows(Activity activity, View.OnClickListener listener) {
        // Callers must handle null when there is no activity.
        if (activity == null) {
            return null;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(popupButton(activity, R.id.btn_close_and_sign_later, R.string.util_close_and_sign_later, listener));
        content.addView(popupButton(activity, R.id.btn_close_and_decline_to_sign, R.string.util_decline_to_sign, listener));
        content.addView(popupButton(activity, R.id.btn_cancel, R.string.Cancel, listener));
        // The popup is made focusable so that it takes key presses such as back.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set; on older Android versions a PopupWindow is only dismissed
        // by outside touches or back when it has one.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        return popup;
    }

    /**
     * Each button keeps its id, so the one shared listener can tell which button was pressed with
     * View.getId().
     */
    private static Button popupButton(Context context, int id, int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * The display's width and height in pixels.
     */
    public static int[] getWidthAndHeight(Context context) {
        // Index 0 is the width and index 1 the height. They come from the resources' current
        // metrics, so they swap with orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that is to receive
        // input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null) {
            return;
        }
        // With a null view, an activity falls back to its focused view. A non-activity context
        // with a null view does nothing.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard regardless of how it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; null when it cannot be read.
     */
    public static String inputStream2String(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the 4096-byte buffer never yields 0,
            // so the loop ends only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps UTF-8 characters that are split across two buffer
            // reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "inputStream2String: {}", e.getMessage());
            // On a read error, the partial content is dropped and null is returned.
            return null;
        } finally {
            // The stream is closed on every path, success included, so callers must not reuse it.
            try {
                in.close();
            } catch (IOException ignored) {
                // already read
            }
        }
    }

    public static boolean isAndroidM() {
        // True on API level 23 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Whether the file is a GIF: by its header ("GIF8") when it can be read, else by its name.
     */
    public static boolean isGif(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only an existing regular file has its header checked. A missing path or a directory goes
        // straight to the name check.
        if (file.isFile()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] header = new byte[4];
                // The result is decided here once the file opens. A file shorter than 4 bytes, or
                // one without the header, gives false even if its name ends in .gif.
                return in.read(header) == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
            } catch (IOException e) {
                Log.w(TAG, "isGif: cannot read {}", path);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // read done
                    }
                }
            }
        }
        // This is reached only when the path is not a regular file or reading it threw.
        return "gif".equals(MimeUtil.getExtension(path));
    }

    /**
     * Whether the system setting "auto-rotate screen" is on.
     */
    public static boolean isRotationOn(Context context) {
        // A missing setting defaults to 0 and so counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Turns the system's auto-rotate off (lock) or on; needs the write-settings permission.
     */
    public static void lockRotationUtils(Context context, boolean lock) {
        try {
            // This writes a device-wide system setting, not just one for this app. Lock writes 0
            // and unlock writes 1.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, lock ? 0 : 1);
        } catch (SecurityException e) {
            Log.w(TAG, "lockRotationUtils: no permission to write settings");
        }
    }

    /**
     * Keeps the activity in its current orientation (lock), or lets it follow the sensor again.
     */
    public static void lockScreenRotation(boolean lock, Activity activity) {
        if (activity == null) {
            return;
        }
        // Unlocking sets UNSPECIFIED, which replaces any orientation the activity had requested
        // earlier.
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static boolean isTablet(Context context) {
        // The masked size class is numeric (small 1, normal 2, large 3, xlarge 4), so both large
        // and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void saveBitmapToPng(Bitmap bitmap, File file) {
        ImageUtil.saveAsPNG(bitmap, file, 100);
    }

    /**
     * Draws the drawable into a new bitmap of its own size (its bounds when it has none, at least
     * 1 x 1).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned rather than a copy, so recycling the result also
        // affects the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so their current bounds are used instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        // Bitmap.createBitmap throws on a zero width or height, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This leaves the drawable's bounds changed to the bitmap's size, which also affects any
        // view sharing it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
