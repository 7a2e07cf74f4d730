/*
 * Launches ActivitySetting with the package manager's launch intent and polls until FL_SETTING is
 * visible. It then lays out the window's decor view at a fixed 1080 by 2200 size, prints the text
 * of each shown, non-empty TextView in tree order, and writes a PNG rendering. The path comes from
 * the system property "screen" and defaults to target/screen.png. Native graphics mode lets
 * Robolectric draw real pixels into the bitmap.
 */
package net.zaldatec.new_call_confirm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner (README): does the host's part and no more. It launches the app as Android's
 * launcher would, waits for its first screen, prints the titles shown and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class, launch).setup().get();
        View settings = activity.findViewById(R.id.FL_SETTING);
        // Polls up to 100 times at 50 ms each, about five seconds, then continues whether or not
        // the view became visible.
        for (int i = 0; i < 100 && settings.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size to the bitmap's 1080 by 2200, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Can be overridden with -Dscreen. The parent directory must already exist, or
        // FileOutputStream throws.
        String path = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }

    private static void printTexts(View view) {
        // isShown is also false when an ancestor is hidden, so text in hidden parts of the tree is
        // not printed. A TextView is never a ViewGroup, so each view takes at most one branch.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
