/*
 * Static one-line wrappers around framework calls: reading work-spec extras from a
 * PersistableBundle, setting sonification content type and notification usage on an
 * AudioAttributes builder, setting a rounded-rectangle outline and playing a vibration pattern
 * with audio attributes.
 */
package app.chip;

import android.graphics.Outline;
import android.media.AudioAttributes;
import android.os.PersistableBundle;
import android.os.Vibrator;

public final class WorkCompat {
    public static boolean hasWorkSpecId(PersistableBundle persistableBundle) {
        return persistableBundle.containsKey("EXTRA_WORK_SPEC_ID");
    }

    public static AudioAttributes.Builder setContentTypeSonification(AudioAttributes.Builder builder) {
        return builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
    }

    /**
     * Gives 0 when the generation extra is absent.
     */
    public static int getWorkSpecGeneration(PersistableBundle persistableBundle) {
        return persistableBundle.getInt("EXTRA_WORK_SPEC_GENERATION", 0);
    }

    public static AudioAttributes.Builder setUsageNotification(AudioAttributes.Builder builder) {
        return builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
    }

    /**
     * The rectangle runs from the origin to width i and height i2, with corner radius f.
     */
    public static void setRoundRect(Outline outline, int i, int i2, float f) {
        outline.setRoundRect(0, 0, i, i2, f);
    }

    /**
     * Repeat index -1 plays the pattern once without looping.
     */
    public static void vibrate(Vibrator vibrator, long[] pattern, AudioAttributes audioAttributes) {
        vibrator.vibrate(pattern, -1, audioAttributes);
    }
}
