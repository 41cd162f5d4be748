/*
 * Static wrappers over android.util.Log, one per level. String.valueOf makes a null message print
 * as "null" instead of reaching Log as null.
 */
package pelvarix;

import android.util.Log;

/**
 * Log output of the SDK, written through android.util.Log under the caller's tag.
 */
public final class Logger {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
