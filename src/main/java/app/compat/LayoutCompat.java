/*
 * Static helpers that forward to one framework call each: fetching a FragmentActivity's
 * PowerManager, setting gravity and size on the layer at index 1 of a LayerDrawable, and applying
 * alignment, ellipsizing, hyphenation, padding and line spacing to a StaticLayout.Builder.
 */
package app.compat;

import android.graphics.drawable.LayerDrawable;
import android.os.PowerManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

public final class LayoutCompat {
    public static PowerManager getPowerManager(FragmentActivity context) {
        return context.getSystemService(PowerManager.class);
    }

    public static void setLayerGravity(LayerDrawable layerDrawable) {
        // Sets the fixed gravity value on layer index 1 only; other layers keep theirs.
        layerDrawable.setLayerGravity(1, 17);
    }

    public static void setLayerSize(LayerDrawable layerDrawable, int i, int i2) {
        // Width i and height i2 apply to layer index 1 only.
        layerDrawable.setLayerSize(1, i, i2);
    }

    public static void setAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
        builder.setAlignment(alignment);
    }

    public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
        builder.setEllipsize(truncateAt);
    }

    public static void setHyphenationFrequency(StaticLayout.Builder builder, int i) {
        builder.setHyphenationFrequency(i);
    }

    public static void setIncludePad(StaticLayout.Builder builder, boolean z) {
        builder.setIncludePad(z);
    }

    /**
     * f is the extra spacing added and f2 the spacing multiplier, in the order
     * StaticLayout.Builder.setLineSpacing takes them.
     */
    public static void setLineSpacing(StaticLayout.Builder builder, float f, float f2) {
        builder.setLineSpacing(f, f2);
    }
}
