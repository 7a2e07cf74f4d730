/*
 * Rewrites the number of the newest outgoing call-log entry once. It removes a leading 184 or 186
 * and the first matching saved prefix. onCreate shows a foreground notification whose cancel
 * action is handled by ActivityCommand, then registers contentObserver on the call log. The first
 * change notification unregisters the observer, edits the top row if it is an outgoing call, and
 * stops the service. Each start therefore handles at most one log change, and onDestroy
 * unregisters again in case no change arrived.
 */
package net.zaldatec.new_call_confirm.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.core.AppPreferences;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivityCommand;

import util.NotificationHelper;
import util.PhoneNumberUtils;

public class ServiceLogEditor extends Service {

    /**
     * Callbacks run on the main looper, so the query and the update below both happen on the main
     * thread.
     */
    public final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // 監視を解除する
            ContentResolver resolver = ServiceLogEditor.this.getContentResolver();
            // The observer is removed before the update so that this service's own write to the
            // call log cannot call onChange again.
            resolver.unregisterContentObserver(contentObserver);

            // DEFAULT_SORT_ORDER puts the newest entry first, so moveToFirst reads only the latest
            // call.
            Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (null != cursor) {
                int columnId = cursor.getColumnIndex(CallLog.Calls._ID);
                int columnNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int columnType = cursor.getColumnIndex(CallLog.Calls.TYPE);

                if (cursor.moveToFirst()) {
                    // クエリで得られた最新のログを見る
                    long id = cursor.getLong(columnId);
                    int type = cursor.getInt(columnType);
                    // Incoming and missed entries are left as they are.
                    if (CallLog.Calls.OUTGOING_TYPE == type) {
                        String number = cursor.getString(columnNumber);
                        // Hyphens are removed before the length and prefix checks, so
                        // "184-03-1234-5678" becomes "1840312345678".
                        number = number.replaceAll("-", "");

                        // Numbers of four characters or fewer are neither edited nor written back.
                        if (number.length() > 4) {
                            if (number.startsWith("184") || number.startsWith("186")) {
                                // 184/186を削除
                                number = number.substring(3);
                            }
                            // 自前のログ編集
                            AppPreferences prefs = new AppPreferences(ServiceLogEditor.this.getApplicationContext());
                            // Slots 1 to 5 are tried in order, and empty slots are skipped. Only
                            // the first prefix that matches is removed, because of the break.
                            for (int i = 1; i <= 5; i++) {
                                if (TextUtils.isEmpty(prefs.getPrefixNo(i))) {
                                    continue;
                                }
                                String prefixNo = prefs.getPrefixNo(i).replaceAll("-", "");

                                // Example: the saved prefix "5-5" normalizes to "55", so the
                                // number "5531234567" becomes "31234567" and then "031234567".
                                if (number.startsWith(prefixNo)) {
                                    // 電話番号の先頭からプレフィックス文字数分を削除する
                                    number = number.substring(prefixNo.length());

                                    // ゼロを補完する
                                    if (!number.startsWith("0")) {
                                        number = "0" + number;
                                    }
                                    break;
                                }
                            }

                            // The row is updated even when no saved prefix matched, so removing
                            // 184 or 186 on its own is also saved.
                            ContentValues values = new ContentValues();
                            values.put(CallLog.Calls.NUMBER, number);
                            resolver.update(ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id), values, null, null);
                        }
                    }
                }
                cursor.close();
            }

            // The service stops after this single pass, whether or not anything was edited and
            // even when the query returned null.
            ServiceLogEditor.this.stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // 通知チャンネル初期化
        NotificationHelper.createServiceLogChannel(getApplicationContext());

        // フォアグラウンドサービス
        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "net.sample_dev.new_call_confirm.ServiceLogEditor");
        builder.setSmallIcon(R.drawable.ic_log_editor);
        builder.setContentTitle(context.getString(R.string.channel_name_service_log_editor));
        builder.setContentText(context.getString(R.string.msg_service_running));
        builder.setContentIntent(PendingIntent.getActivity(context, 2, new Intent(), PhoneNumberUtils.getPendingIntentFlags()));
        builder.setWhen(0);
        builder.setOngoing(true);

        // Before Android 8 the priority and visibility are set on the notification itself; from
        // Android 8 the channel controls them.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setVisibility(Notification.VISIBILITY_SECRET);
        }


        // 通知：キャンセルする
        {
            Intent intent = new Intent(context, ActivityCommand.class);
            intent.setAction("net.zaldatec.new_call_confirm.action.CANCEL_LOG_EDITOR");
            String txt = context.getString(R.string.str_cancel_log_editor);
            // The action opens ActivityCommand with the CANCEL_LOG_EDITOR action, and that
            // activity stops this service.
            PendingIntent pIntent = PendingIntent.getActivity(context, 2, intent, PhoneNumberUtils.getPendingIntentFlags());

            builder.addAction(new NotificationCompat.Action(null, txt, pIntent));
        }

        // ServicePhoneState starts this service with startForegroundService on Android 8 and
        // later, so startForeground has to be called during start-up.
        startForeground(2, builder.build());

        // ContentObserver 開始
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, contentObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which runs onCreate
        // again and registers the observer again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // ContentObserver 停止
        try {
            // onChange may already have unregistered the observer, and the resulting exception is
            // ignored.
            getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
