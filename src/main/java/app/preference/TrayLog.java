/*
 * Logs under the "Tray" tag: debug text goes out only when verbose logging for that tag was
 * enabled at class load, warnings always go out, and null text logs as empty.
 */
package app.preference;

import android.util.Log;

public final class TrayLog {

    public static final boolean loggable = Log.isLoggable("Tray", Log.VERBOSE);

    public static void debug(String text) {
        if (loggable) {
            Log.v("Tray", text == null ? "" : text);
        }
    }

    public static void warn(String text) {
        Log.w("Tray", text == null ? "" : text);
    }
}
