/*
 * Builds the ongoing notification that keeps a service in the foreground, and manages two quiet
 * notification channels. startForegroundNotification creates the phone-state channel before
 * posting to it. openChannelSettings creates the requested channel before opening its system
 * settings page, so that page has a channel to show. Channel creation is skipped below API 26,
 * where channels do not exist.
 */
package util;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivityCommand;

public final class NotificationHelper {
    public static void startForegroundNotification(Service service, String phoneNumber, boolean showCancelAction) {
        // On API 26 and later, a notification posted to a channel that was never created is not
        // shown, so the channel has to exist first.
        createPhoneStateChannel(service.getApplicationContext());

        Context context = service.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                "net.sample_dev.new_call_confirm.ServicePhoneState");
        builder.setSmallIcon(R.drawable.ic_monitor);
        builder.setContentTitle(context.getString(R.string.channel_name_service_phone_state));
        builder.setContentText(context.getString(R.string.msg_service_running));
        builder.setSubText(phoneNumber);
        // The content intent is an empty Intent, so it names no component to open.
        builder.setContentIntent(PendingIntent.getActivity(
                context,
                1,
                new Intent(),
                PhoneNumberUtils.getPendingIntentFlags()));
        builder.setWhen(0L);
        // Ongoing means the user cannot swipe the notification away while the service runs.
        builder.setOngoing(true);
        // Below API 26 these per-notification settings match what the channel sets on newer
        // versions: minimum priority and hidden on the lockscreen.
        if (Build.VERSION.SDK_INT < 26) {
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }

        // The cancel action's target depends on whether the keyguard is locked when the
        // notification is built; it is not rechecked when the screen is unlocked later.
        if (showCancelAction) {
            boolean isLocked = false;
            // Without a KeyguardManager, the screen is treated as unlocked.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            if (keyguardManager != null) {
                isLocked = keyguardManager.isKeyguardLocked();
            }

            final NotificationCompat.Action.Builder actionBuilder;
            // While locked, the cancel is sent as a broadcast restricted to this package; while
            // unlocked, it opens ActivityCommand with the same action and the number as an extra.
            if (isLocked) {
                Intent intent = new Intent("net.zaldatec.new_call_confirm.action.CANCEL_TALK_TIMER");
                intent.setPackage(context.getPackageName());
                intent.putExtra("android.intent.extra.PHONE_NUMBER", phoneNumber);
                actionBuilder = new NotificationCompat.Action.Builder(
                        0,
                        context.getString(R.string.str_cancel_talk_timer),
                        PendingIntent.getBroadcast(
                                context,
                                1,
                                intent,
                                PhoneNumberUtils.getPendingIntentFlags()));
            } else {
                Intent intent = new Intent(context, ActivityCommand.class);
                intent.setAction("net.zaldatec.new_call_confirm.action.CANCEL_TALK_TIMER");
                intent.putExtra("android.intent.extra.PHONE_NUMBER", phoneNumber);
                actionBuilder = new NotificationCompat.Action.Builder(
                        0,
                        context.getString(R.string.str_cancel_talk_timer),
                        PendingIntent.getActivity(
                                context,
                                1,
                                intent,
                                PhoneNumberUtils.getPendingIntentFlags()));
            }

            // Both variants have no icon (0) and use request code 1 with FLAG_UPDATE_CURRENT, so
            // rebuilding replaces the extras of the earlier pending intent of the same kind.
            NotificationCompat.Action action = actionBuilder.build();
            builder.addAction(action);
        }

        // The notification id is fixed at 1, so each call replaces this service's previous
        // foreground notification.
        service.startForeground(1, builder.build());
    }

    public static void openChannelSettings(FragmentActivity activity, String channelId) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        try {
            // mode maps the channel id to the creator to call: 0 is phone-state, 1 is log-editor,
            // and -1 is unknown, in which case no channel is created but the settings page still
            // opens.
            byte mode = -1;
            if (channelId.equals("net.sample_dev.new_call_confirm.ServiceLogEditor")) {
                mode = 1;
            } else if (channelId.equals("net.sample_dev.new_call_confirm.ServicePhoneState")) {
                mode = 0;
            }

            switch (mode) {

                case 0:
                    createPhoneStateChannel(activity);
                    break;
                case 1:
                    createServiceLogChannel(activity);
                    break;

            }

            // Opens the system page for one channel, identified by the channel and package extras.
            Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            activity.startActivity(intent);
            // Passing 0, 0 suppresses the transition animation.
            activity.overridePendingTransition(0, 0);
        } catch (Exception exception) {
            // Any failure, such as no activity handling the settings intent, is only logged.
            exception.printStackTrace();
        }
    }

    public static void createPhoneStateChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        // An existing channel is left as it is, so the settings below apply only on first
        // creation.
        if (manager == null || manager.getNotificationChannel("net.sample_dev.new_call_confirm.ServicePhoneState") != null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                "net.sample_dev.new_call_confirm.ServicePhoneState",
                context.getString(R.string.channel_name_service_phone_state),
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        manager.createNotificationChannel(channel);
    }

    /**
     * Same as createPhoneStateChannel, but for the log-editor channel id and name.
     */
    public static void createServiceLogChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        if (manager == null || manager.getNotificationChannel("net.sample_dev.new_call_confirm.ServiceLogEditor") != null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                "net.sample_dev.new_call_confirm.ServiceLogEditor",
                context.getString(R.string.channel_name_service_log_editor),
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        manager.createNotificationChannel(channel);
    }
}
