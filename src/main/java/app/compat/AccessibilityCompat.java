/*
 * Two static helpers: one stores false under the "extraLongLived" bundle key, the other makes a
 * node's accessibility traversal come after the given view.
 */
package app.compat;

import android.os.PersistableBundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityCompat {
    public static void disableLongLived(PersistableBundle persistableBundle) {
        persistableBundle.putBoolean("extraLongLived", false);
    }

    public static void setTraversalAfter(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        accessibilityNodeInfo.setTraversalAfter(view);
    }
}
