package view;

import android.graphics.Outline;

/**
 * Outline helpers.
 */
public final class OutlineHelper {
    /**
     * Makes the outline fully transparent, so the view casts no shadow.
     */
    public static void clear(Outline outline) {
        outline.setAlpha(0.0f);
    }
}
