/*
 * Schedules an exact wall-clock alarm that broadcasts to ReceiverAlarm after a delay, with its own
 * PendingIntent for each request code. On API 21 and later it registers as an alarm clock whose
 * show intent opens ActivityTalkTimer; older versions use setExact with RTC_WAKEUP.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import net.zaldatec.new_call_confirm.receiver.ReceiverAlarm;
import net.zaldatec.new_call_confirm.ui.ActivityTalkTimer;

public final class AlarmScheduler {
    public static final Uri ALARM_URI = Uri.parse("alarm://net.sample_dev.new_call_confirm");

    public static PendingIntent getAlarmIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, ReceiverAlarm.class);
        intent.setAction("net.zaldatec.new_call_confirm.action.TALK_TIMER");
        // Appending the request code to the data URI makes intents for different codes unequal, so
        // scheduling one code does not replace another's alarm, while rescheduling the same code
        // updates it.
        intent.setData(Uri.withAppendedPath(ALARM_URI, String.valueOf(requestCode)));
        return PendingIntent.getBroadcast(context, requestCode, intent, PhoneNumberUtils.getPendingIntentFlags());
    }

    public static void setAlarm(Context context, int requestCode, long delayMs) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The trigger time is absolute wall-clock time; for example, a delay of 60000
                // fires one minute after now.
                long triggerAtMillis = System.currentTimeMillis() + delayMs;
                PendingIntent pendingIntent = getAlarmIntent(context, requestCode);
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent showIntent = new Intent(context, ActivityTalkTimer.class);
                    showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                            triggerAtMillis,
                            PendingIntent.getActivity(context, requestCode, showIntent, PhoneNumberUtils.getPendingIntentFlags()));
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                    return;
                }
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        } catch (Exception exception) {
            // Any failure is only logged, so the caller cannot tell that the alarm was not set.
            exception.printStackTrace();
        }
    }
}
