/*
 * Runs a service during an outgoing call. It receives phone-state and cancel-talk-timer
 * broadcasts, schedules talk-time alarms and keeps a foreground notification up. onCreate
 * registers two receivers, and each one passes its broadcast to the diskIo executor through
 * goAsync. When both the prefix and log-editor preferences are on, onCreate also starts
 * ServiceLogEditor. onStartCommand is reached through startWithNumber and decides whether the
 * dialed number gets alarms 0 and 1, then shows the notification. onDestroy unregisters both
 * receivers and cancels both alarms.
 */
package net.zaldatec.new_call_confirm.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import app.core.AppExecutors;

import net.zaldatec.new_call_confirm.R;

import tasks.OutgoingCallTask;
import tasks.PhoneStateTask;

import util.AlarmScheduler;
import util.NotificationHelper;
import util.PhoneNumberUtils;

public class ServicePhoneState extends Service {

    public final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // goAsync keeps the broadcast open after onReceive returns, and PhoneStateTask
            // receives the PendingResult, which has to be finished before the broadcast is
            // complete.
            final PendingResult pendingResult = goAsync();
            AppExecutors.ExecutorsHolder.instance.diskIo.execute(new PhoneStateTask(ServicePhoneState.this, intent, context, pendingResult, 0));
        }
    };

    /**
     * Receives the CANCEL_TALK_TIMER broadcast that ActivityCommand sends again, and
     * OutgoingCallTask handles it off the main thread.
     */
    public final BroadcastReceiver talkTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final PendingResult pendingResult = goAsync();
            AppExecutors.ExecutorsHolder.instance.diskIo.execute(new OutgoingCallTask(ServicePhoneState.this, context, intent, pendingResult));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // 優先度を上にあげる
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneStateReceiver, filter);

        filter = new IntentFilter("net.zaldatec.new_call_confirm.action.CANCEL_TALK_TIMER");
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Targeting Android 14, a receiver of the app's own broadcast must say it isn't exported.
            registerReceiver(talkTimerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(talkTimerReceiver, filter);
        }

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        // Both flags must be true, and a missing key counts as false.
        if (prefs.getBoolean("is_enabled_prefix", false)
                && prefs.getBoolean("log_editor", false)) {

            Intent serviceIntent = new Intent(context, ServiceLogEditor.class);
            // From Android 8, startForegroundService is required here, and ServiceLogEditor then
            // calls startForeground in its own onCreate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isCountdown = false;

        // With a null intent the service sets no alarms and shows no notification.
        if (null != intent) {
            final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Context context = getApplicationContext();

            // カウントダウンタイマーをセットするか
            if (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                    .getBoolean("is_enabled_talk_timer", false)
                    && !PhoneNumberUtils.containsNumber(1, getApplicationContext(), number)) {
                // 対象外の番号で始まる場合はタイマーをセットしない
                boolean isTarget = false;
                if (number != null) {
                    // Example: "0120-123-456" becomes "0120123456", which starts with an excluded
                    // prefix, so no alarm is set. A null or empty number also sets none.
                    String digits = number.replaceAll("-", "");
                    if (!TextUtils.isEmpty(digits)) {
                        isTarget = true;
                        String[] excluded = {"0120", "0800", "110", "118", "119"};
                        for (String prefix : excluded) {
                            if (digits.startsWith(prefix)) {
                                isTarget = false;
                                break;
                            }
                        }
                    }
                }
                if (isTarget) {
                    Context appContext = getApplicationContext();
                    SharedPreferences prefs = appContext.getSharedPreferences(
                            PreferenceManager.getDefaultSharedPreferencesName(appContext), Context.MODE_PRIVATE);
                    // The preference holds seconds as a string and is converted to milliseconds,
                    // so "30" gives a 30000 ms delay. A value that is not numeric throws
                    // NumberFormatException.
                    int notifyTime = Integer.parseInt(prefs.getString("notify_time",
                            appContext.getString(R.string.default_notify_time)));
                    // A value of zero or less turns the alarm off. Alarm id 0 uses notify_time and
                    // id 1 uses end_time.
                    if (notifyTime > 0) {
                        AlarmScheduler.setAlarm(appContext, 0, notifyTime * 1000L);
                    }
                    int endTime = Integer.parseInt(prefs.getString("end_time",
                            appContext.getString(R.string.default_end_time)));
                    if (endTime > 0) {
                        AlarmScheduler.setAlarm(appContext, 1, endTime * 1000L);
                    }
                    // isCountdown becomes true even when both times were zero and no alarm was
                    // scheduled.
                    isCountdown = true;
                }
            }
            // フォアグラウンドにする（通知を出す）
            NotificationHelper.startForegroundNotification(ServicePhoneState.this, number, isCountdown);
        }

        // After killing the service, the system does not recreate it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // ignored so that the remaining cleanup still runs.
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(talkTimerReceiver);
        } catch (Exception e) {
        }

        // アラームをキャンセルする
        Context context = getApplicationContext();
        // Each alarm id is cancelled in its own try block, so a failure for id 0 still lets id 1
        // be cancelled.
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(AlarmScheduler.getAlarmIntent(context, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(AlarmScheduler.getAlarmIntent(context, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts this service with the number in EXTRA_PHONE_NUMBER. Any exception, such as a start
     * the platform refuses, goes to reportError and is not thrown further.
     * ActivityCallConfirm.dialNumber calls this just before the call intent.
     */
    public static void startWithNumber(Context context, String number) {
        try {
            Intent serviceIntent = new Intent(context, ServicePhoneState.class);
            serviceIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            PhoneNumberUtils.reportError(context, e);
        }
    }
}
