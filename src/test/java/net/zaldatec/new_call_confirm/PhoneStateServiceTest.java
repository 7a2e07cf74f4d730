/*
 * Drives ServicePhoneState and ServiceLogEditor under Robolectric, with a shadow TelecomManager
 * whose endCall returns true. setUp clears the AppDatabaseHelper singleton and turns the talk
 * timer on, with a notify time of 30 s, an end time of 60 s and one exclusion number. startService
 * builds and starts the service with a number. Tests then read the scheduled alarms, fire their
 * pending intents, tap the notification action or send phone-state broadcasts, calling settle
 * after each so that work from receivers on the disk executor and from the main looper has run.
 * The log editor and the boot receiver are also covered.
 */
package net.zaldatec.new_call_confirm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import app.core.AppDatabaseHelper;
import app.core.AppExecutors;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.zaldatec.new_call_confirm.receiver.ReceiverBootCompleted;
import net.zaldatec.new_call_confirm.service.ServiceLogEditor;
import net.zaldatec.new_call_confirm.service.ServicePhoneState;
import net.zaldatec.new_call_confirm.ui.ActivityCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The phone-state service, its talk-timer alarms, the end of the call and boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneStateServiceTest.EndingTelecomManager.class)
public class PhoneStateServiceTest {

    /** A telecom manager whose endCall succeeds, as it does during a call. */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            return true;
        }
    }

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Clearing the static helper gives each test a fresh state store, so call and ringing
        // flags from an earlier test are gone.
        AppDatabaseHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Times are second counts stored as strings: 30 and 60 put the alarms 30000 ms and 60000
        // ms after the start. The exclusion is stored hyphenated under the talk-timer list's key.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("is_enabled_talk_timer", true)
                .putString("notify_time", "30").putString("end_time", "60")
                .putString("exclusion_number_talk_timer3", "090-1111-2222").commit();
    }

    /** Lets broadcasts reach their receivers, then waits for the disk executor and the main looper. */
    private static void settle() throws InterruptedException {
        // The first idle delivers pending broadcasts, whose receivers hand their work to the disk
        // executor, as ReceiverTask and TalkTimerTask show.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch latch = new CountDownLatch(1);
        // Queues a countDown on the disk executor and blocks until it has run. The idle after it
        // runs whatever the executor's tasks posted back to the main thread.
        AppExecutors.ExecutorsHolder.instance.diskIo.execute(latch::countDown);
        // await has no timeout, so the test hangs if the disk executor never runs the task.
        latch.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<ServicePhoneState> startService(String number) {
        Intent intent = new Intent(app, ServicePhoneState.class).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // startCommand is called with flags 0 and start id 1.
        return Robolectric.buildService(ServicePhoneState.class, intent).create().startCommand(0, 1);
    }

    private void phoneState(String state) throws InterruptedException {
        // A plain broadcast of the phone-state action. A RINGING state is where ReceiverTask sets
        // the ringing flag.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        settle();
    }

    @Test
    public void targetedNumberArmsBothAlarmsAtTheSetSeconds_othersArmNone() {
        // Read before the start, so each trigger time can be bounded to a window of 1000 ms after
        // the configured delay.
        long before = System.currentTimeMillis();
        ServicePhoneState service = startService("03-1234-5678").get();
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
        assertEquals(2, armed.size());
        // The order of the alarm list is not relied on; min and max separate the notify alarm from
        // the end alarm.
        long first = Math.min(armed.get(0).triggerAtTime, armed.get(1).triggerAtTime);
        long second = Math.max(armed.get(0).triggerAtTime, armed.get(1).triggerAtTime);
        // The notify alarm is due 30 s after the start and the end alarm 60 s after it, each
        // allowing up to one second for the time taken to start the service.
        assertTrue(first - before >= 30000 && first - before < 31000);
        assertTrue(second - before >= 60000 && second - before < 61000);
        // A targeted call's notification carries a single action, the one the cancel test taps.
        assertEquals(1, shadowOf(service).getLastForegroundNotification().actions.length);

        // Excluded, free and emergency numbers get the notification but no alarm.
        for (String number : new String[] {"09011112222", "0120-123-456", "110"}) {
            // 09011112222 matches the stored exclusion 090-1111-2222 despite the hyphens. Each
            // service is destroyed before the next one starts, and after each the alarm list stays
            // empty.
            startService(number).destroy();
            assertTrue(number, alarms.getScheduledAlarms().isEmpty());
        }
    }

    @Test
    public void alarm0SoundsOrVibratesByNotifyType_alarm1EndsTheCall() throws Exception {
        startService("0312345678");
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
        // The earlier trigger is the notify alarm and the later one the end alarm.
        ShadowAlarmManager.ScheduledAlarm alarm0 = armed.get(0).triggerAtTime < armed.get(1).triggerAtTime ? armed.get(0) : armed.get(1);
        ShadowAlarmManager.ScheduledAlarm alarm1 = alarm0 == armed.get(0) ? armed.get(1) : armed.get(0);

        alarm0.operation.send();
        settle();
        // With notify_type unset, the notify alarm plays a tone, and its type is compared as it
        // stands.
        assertEquals(31, ShadowToneGenerator.getPlayedTones().get(0).type());

        // notify_type 1 switches to vibration. No second tone is played, and the pattern is a 0 ms
        // wait then eight 200 ms pulses, each separated by a 300 ms pause: 16 entries in all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notify_type", "1").commit();
        alarm0.operation.send();
        settle();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        long[] pattern = shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern();
        assertArrayEquals(new long[] {0, 200, 300, 200, 300, 200, 300, 200, 300, 200, 300, 200, 300, 200, 300, 200}, pattern);

        // The end alarm plays a second tone and shows the end-call toast, with endCall returning
        // true through the shadow.
        alarm1.operation.send();
        settle();
        assertEquals(26, ShadowToneGenerator.getPlayedTones().get(1).type());
        assertEquals(app.getString(R.string.msg_end_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelActionCancelsBothAlarms() throws Exception {
        ServicePhoneState service = startService("0312345678").get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The action opens ActivityCommand, which relays it to the service's receiver.
        Intent relay = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(ActivityCommand.class, relay).create();
        settle();
        // Both alarms are gone, and the notification is shown again with no actions and the number
        // as its subtext.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Notification again = shadowOf(service).getLastForegroundNotification();
        assertNull(again.actions);
        assertEquals("0312345678", String.valueOf(again.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));

        // Locked, the action is a broadcast to this app alone.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // A fresh service is started while the keyguard is locked, so its notification builds the
        // broadcast form of the action.
        PendingIntent locked = shadowOf(startService("0312345678").get()).getLastForegroundNotification().actions[0].actionIntent;
        assertEquals(app.getPackageName(), shadowOf(locked).getSavedIntent().getPackage());
        // Sending the broadcast cancels the alarms just as the activity path does.
        locked.send();
        settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void endOfTheCallRunsTheEndEffectsOnce() throws Exception {
        ServiceController<ServicePhoneState> controller = startService("0312345678");
        ServicePhoneState service = controller.get();
        // OFFHOOK followed by IDLE ends an outgoing call. The home screen opens, the phone
        // vibrates for 300 ms and the service stops itself. The second IDLE launches no second
        // home screen, so these effects run once.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroyed so that the incoming-call case runs on a separate instance.
        controller.destroy();

        // An incoming call (it rang first) ends with no end effects.
        ServicePhoneState watcher = startService(null).get();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(watcher).isStoppedBySelf());
    }

    @Test
    public void logEditorRewritesTheNewestOutgoingEntry() throws Exception {
        // Two prefix slots. The log entry holds slot 2 without its hyphen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefix_no1", "0036").putString("prefix_no2", "99-99").commit();
        // Queries and updates on the call log go to CallLogProvider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ServiceLogEditor service = Robolectric.buildService(ServiceLogEditor.class).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's channel is registered with the notification manager.
        assertNotNull(((NotificationManager) app.getSystemService(NotificationManager.class)).getNotificationChannel(shown.getChannelId()));

        // Notifying a change on the calls URI triggers the editor's observer, and the idle lets it
        // run.
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newest row, id 7, is rewritten: its number 184-9999-312345678 becomes
        // 0312345678. After this one edit the service stops itself.
        assertEquals(7, CallLogProvider.updatedId);
        assertEquals("0312345678", CallLogProvider.updated.getAsString("number"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The call log, newest first: an outgoing call dialed through 184 and prefix 99-99, then an older one. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance. Nothing resets these fields,
         * so they hold the last update until the next one.
         */
        static long updatedId;
        static ContentValues updated;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection and sort order, and returns the same two outgoing
            // rows every time, newest (date 2000) first.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "number", "type", "date"});
            cursor.addRow(new Object[] {7, "184-9999-312345678", CallLog.Calls.OUTGOING_TYPE, 2000});
            cursor.addRow(new Object[] {6, "9999312345678", CallLog.Calls.OUTGOING_TYPE, 1000});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The id is taken from the end of the update URI, so .../calls/7 gives 7. One row is
            // reported as changed.
            updatedId = ContentUris.parseId(uri);
            updated = values;
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void bootStartsTheServiceOnlyWhileEnabled() throws Exception {
        // The explicit class makes ReceiverBootCompleted the only receiver of this broadcast.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ReceiverBootCompleted.class);
        app.sendBroadcast(boot);
        settle();
        // is_enabled is unset, and the boot task reads it with a default of false, so no service
        // starts.
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_enabled", true).commit();
        app.sendBroadcast(boot);
        settle();
        // Once enabled, the boot task calls onPermissionsGranted, and the next started service is
        // ServicePhoneState.
        assertEquals(ServicePhoneState.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
