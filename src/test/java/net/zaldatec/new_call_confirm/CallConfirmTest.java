/*
 * Drives ActivityCallConfirm under Robolectric with the default locale set to Japan and two prefix
 * slots written to the default shared preferences, then checks what the screen shows and what it
 * starts. Each test sets extra preferences through pref and builds the screen through start, which
 * passes the number and the preview flag as extras. Results are read from the shadow application,
 * where a dial must leave an ACTION_CALL activity and a started service carrying the same number.
 * Tests cover the swipe dial, the button with a prefix picker, both ways of closing without a
 * call, and preview mode.
 */
package net.zaldatec.new_call_confirm;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Locale;

import state.PreferencesWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The confirmation screen: shows the number and prefix, dials on swipe or button, closes. */
@RunWith(RobolectricTestRunner.class)
public class CallConfirmTest {
    /**
     * Eleven digits. The screen shows them as 090-1234-5678 under the Japanese locale, and a
     * chosen prefix is joined in front of them as it is stored, hyphen included.
     */
    private static final String NUMBER = "09012345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private Locale locale;

    @Before
    public void setUp() {
        // Locale.setDefault changes state for the whole JVM, so the previous default is kept here
        // and put back in tearDown; otherwise later tests would run under Japan.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        // commit writes synchronously, so the values are in place before the activity is built and
        // reads them. Slot 1 is the one the first test expects on the prefix button, and slot 2 is
        // the one picked from the dialog.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("is_enabled_prefix", true).putBoolean("initial_none", false)
                .putString("prefix_no1", "0037-6").putString("prefix_name1", "Cheap")
                .putString("prefix_no2", "0038").putString("prefix_name2", "Other").commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * A Boolean is stored as a boolean and any other value is cast to String, so an Integer or
     * another type would throw ClassCastException.
     */
    private void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        e.commit();
    }

    private static ActivityCallConfirm start(boolean preview) {
        Intent intent = new Intent().putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER).putExtra("preview", preview);
        // setup takes the activity through create, start, resume and visible; idling the main
        // looper afterwards runs whatever the activity posted during those steps.
        ActivityCallConfirm activity = Robolectric.buildActivity(ActivityCallConfirm.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Sends down, move, move and up as one gesture at mid-height, from x=10 to the full width, 50
     * ms apart. For a button 200 pixels wide the moves land at x=100 and x=200.
     */
    private static void swipe(View button) {
        long t = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, button.getWidth() / 2f, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, button.getWidth(), y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, button.getWidth(), y, 0));
    }

    /**
     * The full effect of one dial: an ACTION_CALL for tel:<number>, the call flag in the state
     * store set to true, a started service that receives the same number, and a finishing
     * activity. OutgoingCallTest shows that this flag lets the re-sent outgoing call pass once.
     */
    private void assertDialed(ActivityCallConfirm activity, String number) throws Exception {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getData().toString());
        assertTrue(new PreferencesWrapper(app).preferences.getBoolean("call"));
        assertEquals(number, shadowOf(app).getNextStartedService().getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsNumberAndPrefixThenSwipeDialsThePrefixedNumber() throws Exception {
        ActivityCallConfirm activity = start(false);

        // The eleven digits are grouped 3-4-4 because the default locale is Japan.
        assertEquals("090-1234-5678", ((TextView) activity.findViewById(R.id.TV_PHONE)).getText().toString());
        Button prefix = activity.findViewById(R.id.B_PREFIX);
        assertEquals(View.VISIBLE, prefix.getVisibility());
        // The label is built from slot 1's name and number.
        assertEquals("Prefix Cheap (0037-6)", prefix.getText().toString());
        View swipe = activity.findViewById(R.id.SB_CALL);
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertFalse(activity.isFinishing());

        swipe(swipe);
        // The prefix is joined to the number unchanged, so the dial is tel:0037-609012345678.
        assertDialed(activity, "0037-6" + NUMBER);
    }

    @Test
    public void callButtonWithPickerDialsThePickedPrefix() throws Exception {
        // With the swipe button off, the call goes through FAB_CALL. With show_prefix_dialog on,
        // the prefix button is hidden and the prefix is chosen in a dialog instead.
        pref("swipe_button", false);
        pref("show_prefix_dialog", true);
        ActivityCallConfirm activity = start(false);
        assertEquals(View.GONE, activity.findViewById(R.id.B_PREFIX).getVisibility());

        activity.findViewById(R.id.FAB_CALL).performClick();
        ShadowLooper.idleMainLooper();
        // The tap alone starts no call. The dial waits for a choice in the picker.
        assertNull(shadowOf(app).getNextStartedActivity());
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_PREFIX_PICKER");
        ListView list = picker.getDialog().findViewById(R.id.LV_MAIN);
        // slots 1 and 2, then "none"
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is slot 2, so 0038 is joined to the number.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertDialed(activity, "0038" + NUMBER);
    }

    @Test
    public void cancelAndAutoCancelCloseWithoutDialing() {
        // show_cancel makes B_CANCEL usable, and one tap closes the screen.
        pref("show_cancel", true);
        ActivityCallConfirm activity = start(false);
        activity.findViewById(R.id.B_CANCEL).performClick();
        assertTrue(activity.isFinishing());

        // auto_cancel is a string of milliseconds. The screen is still open at 2900 ms and closed
        // by 3100 ms, so the timeout falls in that 200 ms window.
        pref("auto_cancel", "3000");
        activity = start(false);
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // Neither the cancel button nor the timeout left a call or a service behind.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void previewNeverDials() throws Exception {
        pref("swipe_button", false);
        ActivityCallConfirm activity = start(true);
        // In preview the phone field shows the fixed preview string instead of the passed number.
        assertEquals(app.getString(R.string.str_preview_phone), ((TextView) activity.findViewById(R.id.TV_PHONE)).getText().toString());

        // In preview, tapping call closes the screen and starts nothing.
        activity.findViewById(R.id.FAB_CALL).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
