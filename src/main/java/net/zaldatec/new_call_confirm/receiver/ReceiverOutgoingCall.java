/*
 * Intercepts new outgoing calls and decides whether each one may go through directly or needs
 * confirmation. The call passes untouched when the feature is off, when the keyguard is locked
 * with the emergency check on, or when the stored "call" flag is set. Otherwise the number is
 * normalised. Numbers matched by containsNumber, and calls made while a registered Bluetooth
 * headset is connected, go on with the phone state service. Other calls are cancelled and the
 * confirmation screen is shown, either at once or after the configured delay.
 */
package net.zaldatec.new_call_confirm.receiver;

import confirm.ConfirmationTask;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.core.AppPreferences;
import app.preference.PreferenceStore;
import app.preference.KeyNotFoundException;

import state.PreferencesWrapper;

import java.util.HashSet;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.service.ServicePhoneState;
import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

import util.PhoneNumberUtils;

public class ReceiverOutgoingCall extends BroadcastReceiver {

	private static final int DEFAULT_VALUE = 0;

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			try {
				final AppPreferences prefs = new AppPreferences(context);
				if (!prefs.getBoolean("is_enabled", false)) {
					return;
				}
				if (prefs.getBoolean("check_emergency_call", true)) {
					final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
						return;
					}
				}

				final PreferenceStore stateStore = new PreferencesWrapper(context).preferences;
				boolean callFlag = false;
				try {
					// getBoolean throws KeyNotFoundException for a key never saved, which is
					// treated as false.
					callFlag = stateStore.getBoolean("call");
				} catch (final KeyNotFoundException e) {
					// 未保存なら false のまま
				}
				// A set flag is consumed, so only this one call skips the checks and the next call
				// is checked again.
				if (callFlag) {
					stateStore.putBoolean("call", false);
				} else {
					try {
						// Any running phone state service is stopped and the ringing and offhook
						// states are reset before the new call is judged.
						context.stopService(new Intent(context, ServicePhoneState.class));
					} catch (final Exception e) {
						PhoneNumberUtils.reportError(context, e);
					}
					stateStore.putBoolean("ringing", false);
					stateStore.putBoolean("offhook", false);

					// 電話をかけようとした番号
					final String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					final String phoneNumber0;
					if (prefs.getBoolean("remove_country", true)) {
						phoneNumber0 = toLocalNumber(phoneNumber);
					} else {
						phoneNumber0 = phoneNumber;
					}

					if (PhoneNumberUtils.containsNumber(0, context, phoneNumber0)) {
						PhoneNumberUtils.vibrateOnStart(context);
						ServicePhoneState.startWithNumber(context, phoneNumber0);
						// The broadcast's number is replaced only when normalisation changed it.
						if (!phoneNumber.equals(phoneNumber0)) {
							setResultData(phoneNumber0);
						}
						return;
					}

					if (prefs.getBoolean("check_headset", false)) {
						final HashSet<String> headsetDevices = prefs.getHeadsetDevices();
						if (headsetDevices.size() > 0) {
							final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
							if (adapter != null && adapter.isEnabled()) {
								// goAsync keeps the broadcast open while HeadsetCheckThread works;
								// that thread and its listener receive result2 to finish it.
								final PendingResult result2 = goAsync();
								new HeadsetCheckThread(this, adapter, context, headsetDevices, prefs,
								                       phoneNumber0, phoneNumber, result2).start();
								return;
							}
						}
					}

					showConfirmation(context, phoneNumber0, null);
				}
			} catch (final Exception e) {
				PhoneNumberUtils.reportError(context, e);
			}
		}
	}

	/**
	 * Turns a Japanese international number into its domestic form: "+819012345678" and
	 * "819012345678" both give "09012345678". Null comes back as null, and other numbers come back
	 * unchanged.
	 */
	public static String toLocalNumber(final String phoneNumber) {
		String result = phoneNumber;
		if (result != null) {
			if (phoneNumber.startsWith("+81")) {
				result = "0" + phoneNumber.substring(3);
			}
			if (result.startsWith("81")) {
				result = "0" + result.substring(2);
			}
		}
		return result;
	}

	/**
	 * Setting the result data to null cancels the outgoing call, and aborting keeps later
	 * receivers from seeing the broadcast. When a PendingResult is given, the change is made
	 * through it instead of the receiver.
	 */
	public final void showConfirmation(final Context context, final String phoneNumber, final PendingResult result) {
		if (result == null) {
			setResultData(null);
			abortBroadcast();
		} else {
			result.setResultData(null);
			result.abortBroadcast();
		}

		// delay_time is a string setting read in milliseconds. 0 starts ActivityCallConfirm at
		// once; any other value posts a ConfirmationTask on the main looper after that delay, e.g.
		// "1500" waits 1.5 s.
		final int delayTime = Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(context)
						.getString("delay_time", context.getString(R.string.default_delay_time)));
		if (delayTime == DEFAULT_VALUE) {
			ActivityCallConfirm.start(context, phoneNumber, false);
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(
					new ConfirmationTask(context, 4, phoneNumber), delayTime);
		}
	}

}
