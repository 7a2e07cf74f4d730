/*
 * Handles the talk timer broadcast, whose data URI's last path segment selects the action. Segment
 * "0" warns the user: with a tone when the notify type setting is "0", and with a vibration
 * otherwise. Segment "1" plays a tone and tries to end the current call, showing a toast on the
 * main thread when that works. onReceive only defers the work to the disk I/O executor.
 */
package net.zaldatec.new_call_confirm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.chip.WorkCompat;
import app.core.AppExecutors;
import app.core.AppPreferences;
import app.dialogs.ToastTask;

import java.lang.reflect.Method;

import net.zaldatec.new_call_confirm.R;

import tasks.TalkTimerTask;

public class ReceiverAlarm extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// goAsync lets the broadcast outlive onReceive; the PendingResult travels with the task so
		// the broadcast stays open while it runs.
		final PendingResult result = goAsync();
		AppExecutors.ExecutorsHolder.instance.diskIo.execute(new TalkTimerTask(intent, context, result, 0));
	}

	/**
	 * Every return path, and the path after any caught exception, reaches result.finish(). An
	 * action other than TALK_TIMER, a missing data URI or a missing last segment ends without any
	 * sound.
	 */
	public static void handleTalkTimer(final PendingResult result, final Context context, final Intent intent) {
		try {
			if (!"net.zaldatec.new_call_confirm.action.TALK_TIMER".equals(intent.getAction())) {
				result.finish();
				return;
			}
			final AppPreferences prefs = new AppPreferences(context);
			final Uri data = intent.getData();
			if (data == null) {
				result.finish();
				return;
			}
			final String what = data.getLastPathSegment();
			if (what == null) {
				result.finish();
				return;
			}
			// Created before the segment is checked, so an unknown segment such as "2" builds the
			// generator but plays nothing.
			final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
			
			if (what.equals("0")) {
				if (prefs.getNotifyType().equals("0")) {
					toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION_ABBREV);
				} else {
					final Vibrator vibrator;
					// From Android S the default vibrator comes from VibratorManager; earlier
					// versions use VIBRATOR_SERVICE directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						vibrator = ((VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
					} else {
						vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					}
					if (vibrator != null) {
						// Waveform of off/on times in ms: no initial delay, then eight 200 ms
						// pulses separated by 300 ms pauses, 3700 ms in all. The repeat index -1
						// plays it once.
						final long[] pattern = new long[] {0L, 200L, 300L, 200L, 300L, 200L, 300L, 200L, 300L, 200L, 300L, 200L, 300L, 200L, 300L, 200L};
						// Each branch tags the vibration as a notification with the newest API the
						// version offers: VibrationAttributes from Tiramisu, AudioAttributes from
						// O and from Lollipop, and no attributes before that.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1),
									new VibrationAttributes.Builder().setUsage(VibrationAttributes.USAGE_NOTIFICATION).build());
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1),
										WorkCompat.setUsageNotification(WorkCompat.setContentTypeSonification(new AudioAttributes.Builder())).build());
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									WorkCompat.vibrate(vibrator, pattern,
											WorkCompat.setUsageNotification(WorkCompat.setContentTypeSonification(new AudioAttributes.Builder())).build());
								} else {
									vibrator.vibrate(pattern, -1);
								}
							}
						}
					}
				}
			} else if (what.equals("1")) {
				toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
				try {
					// From Android P, endCall is invoked on TelecomManager through reflection; the
					// toast appears only when it returns true.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
						if (tm != null) {
							final Object callEndResult = tm.getClass().getMethod("endCall").invoke(tm);
							if (callEndResult != null && (Boolean) callEndResult) {
								// The toast is posted to the main looper because this code runs on
								// an executor thread.
								new Handler(Looper.getMainLooper()).post(
										new ToastTask(Toast.LENGTH_LONG, context, context.getString(R.string.msg_end_call)));
							}
						}
					} else {
						// Before P, the hidden getITelephony accessor is made accessible and
						// endCall is called on the object it returns; the toast is posted whenever
						// that object is non-null.
						final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null) {
							final Method getITelephony = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
							getITelephony.setAccessible(true);
							final Object itel = getITelephony.invoke(tm);
							if (itel != null) {
								Class.forName(itel.getClass().getName()).getDeclaredMethod("endCall").invoke(itel);
								new Handler(Looper.getMainLooper()).post(
										new ToastTask(Toast.LENGTH_LONG, context, context.getString(R.string.msg_end_call)));
							}
						}
					}
				} catch (final Exception e) {
					// A failure to end the call is only logged, so the flow still reaches
					// result.finish().
					e.printStackTrace();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		result.finish();
	}
}
