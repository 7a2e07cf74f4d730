/*
 * Receives the HEADSET profile proxy and checks whether any connected device is one of the
 * registered headsets. With no match, the call is cancelled and the confirmation is shown. With a
 * match, the number may get a prefix, the phone state service starts, and the broadcast's result
 * data is set to the final number. Errors are reported, the proxy is closed in every case, and the
 * pending broadcast is finished at the end.
 */
package net.zaldatec.new_call_confirm.receiver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import model.PrefixEntry;

import net.zaldatec.new_call_confirm.service.ServicePhoneState;

import util.PhoneNumberUtils;

/**
 * 接続中のブルートゥース機器に登録済みのヘッドセットがあるか確認する。
 */
final class ProfileListener implements BluetoothProfile.ServiceListener {

	private final HeadsetCheckThread headsetCheckThread;

	ProfileListener(final HeadsetCheckThread headsetCheckThread) {
		this.headsetCheckThread = headsetCheckThread;
	}

	/**
	 * @see BluetoothProfile.ServiceListener#onServiceConnected(int, BluetoothProfile)
	 */
	@Override
	public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
		try {
			boolean headsetEnabled = false;
			// Stops at the first connected device whose address is registered; an empty device
			// list leaves headsetEnabled false.
			for (final BluetoothDevice device: proxy.getConnectedDevices()) {
				if (headsetCheckThread.headsetDevices.contains(device.getAddress())) {
					headsetEnabled = true;
					break;
				}
			}
			if (!headsetEnabled) {
				headsetCheckThread.receiver.showConfirmation(
						headsetCheckThread.context, headsetCheckThread.phoneNumber, headsetCheckThread.result);
			} else {
				PrefixEntry entry = null;
				// A prefix is looked up only when both prefix settings are on; otherwise entry
				// stays null and is handed to applyPrefix as is.
				if (headsetCheckThread.prefs.getBoolean("is_enabled_prefix", false)
						&& headsetCheckThread.prefs.getBoolean("headset_prefix", false)) {
					entry = PhoneNumberUtils.findPrefix(headsetCheckThread.context, headsetCheckThread.phoneNumber, true);
				}
				final String callNumber = PhoneNumberUtils.applyPrefix(entry, headsetCheckThread.phoneNumber);
				PhoneNumberUtils.vibrateOnStart(headsetCheckThread.context);
				ServicePhoneState.startWithNumber(headsetCheckThread.context, callNumber);
				// Result data is written only when the number changed, e.g. a dialled
				// "+819012345678" that became "09012345678"; the pending result is used when
				// present, else the receiver itself.
				if (!headsetCheckThread.originalNumber.equals(callNumber)) {
					if (headsetCheckThread.result == null) {
						headsetCheckThread.receiver.setResultData(callNumber);
					} else {
						headsetCheckThread.result.setResultData(callNumber);
					}
				}
			}
		} catch (final Exception e) {
			PhoneNumberUtils.reportError(headsetCheckThread.context, e);
		} finally {
			// Closing in finally releases the proxy even when the checks above throw.
			headsetCheckThread.adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
		}
		headsetCheckThread.result.finish();
	}

	/**
	 * @see BluetoothProfile.ServiceListener#onServiceDisconnected(int)
	 */
	@Override
	public final void onServiceDisconnected(final int profile) {
		// nothing
	}
}
