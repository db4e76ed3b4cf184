/*
 * Formats log messages by putting each argument in place of the next {} in the format, left to
 * right, and passes the text to the Android log at debug, info, warning or error level under the
 * given tag.
 */
package com.belrazo.util;

/**
 * The SDK's log: {} in the format takes the next argument, in order.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    static String format(String format, Object... args) {
        // A null format or an empty argument list returns the format unchanged, so any {} in it
        // stays literal.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            // Arguments beyond the last placeholder are dropped: format("a {} b", 1, 2) gives "a 1
            // b".
            if (at < 0) {
                break;
            }
            // A null argument is appended as the text "null" by StringBuilder.
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        // Text after the last filled placeholder, including any {} left unfilled, is kept:
        // format("{} {}", 7) gives "7 {}".
        return sb.append(format.substring(from)).toString();
    }
}
