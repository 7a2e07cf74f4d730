/*
 * Commits notify_time "90" and is_enabled_talk_timer true, opens ActivityTalkTimer, and checks
 * that the fragment's titles give each time in minutes and seconds: 90 seconds shows as "(1" + min
 * + "30" + sec + ")". It also checks that an emptied end time is stored as "0" and shown in
 * seconds only, and that the switch reads off even though true was stored.
 */
package net.zaldatec.new_call_confirm;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.zaldatec.new_call_confirm.ui.ActivityTalkTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The talk-timer screen. */
@RunWith(RobolectricTestRunner.class)
public class TalkTimerScreenTest {

    @Test
    public void timesAreShownInMinutesAndSecondsAndTheSwitchNeedsThePermission() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("notify_time", "90").putBoolean("is_enabled_talk_timer", true).commit();
        ActivityTalkTimer activity = Robolectric.buildActivity(ActivityTalkTimer.class).setup().get();
        ActivityTalkTimer.TalkTimerPrefFragment fragment = (ActivityTalkTimer.TalkTimerPrefFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.FL_SETTING);

        String min = activity.getString(R.string.str_min), sec = activity.getString(R.string.str_sec);
        // 90 seconds is 1 minute and 30 seconds. The next check shows the seconds padded to two
        // digits: 600 becomes 10 and "00".
        assertEquals(activity.getString(R.string.pref_notify_time) + " (1" + min + "30" + sec + ")",
                fragment.notifyTimePreference.getTitle().toString());
        // The default of 600 seconds.
        assertEquals(activity.getString(R.string.pref_end_time) + " (10" + min + "00" + sec + ")",
                fragment.endTimePreference.getTitle().toString());

        // An emptied value becomes "0".
        fragment.endTimePreference.setText("");
        assertEquals("0", prefs.getString("end_time", null));
        // With zero minutes, the minutes part is left out entirely rather than shown as 0.
        assertEquals(activity.getString(R.string.pref_end_time) + " (0" + sec + ")",
                fragment.endTimePreference.getTitle().toString());

        // Without ANSWER_PHONE_CALLS the switch is off.
        assertFalse(fragment.enabledPreference.isChecked());
    }
}
