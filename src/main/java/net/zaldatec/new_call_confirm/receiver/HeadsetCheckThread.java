/*
 * Runs the Bluetooth headset lookup for an outgoing call away from the receiver's own thread. The
 * thread only asks the adapter for a HEADSET profile proxy. The ProfileListener it creates reads
 * the fields kept here once the proxy connects, and decides between placing the call and showing
 * the confirmation. If the proxy request is refused, the confirmation is shown here and the
 * pending broadcast is finished.
 */
package net.zaldatec.new_call_confirm.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;

import app.core.AppPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * ヘッドセットの接続をバックグラウンドで確認する。
 */
final class HeadsetCheckThread extends Thread {
	final ReceiverOutgoingCall receiver;
	final BluetoothAdapter adapter;
	final Context context;
	/**
	 * Bluetooth addresses of the registered headsets, compared with device.getAddress() of each
	 * connected device.
	 */
	final Set<String> headsetDevices;
	final AppPreferences prefs;
	/**
	 * phoneNumber is the number after country-code handling; originalNumber is the raw dialled
	 * number, kept to tell whether the result data must be rewritten.
	 */
	final String phoneNumber;
	final String originalNumber;
	final BroadcastReceiver.PendingResult result;

	HeadsetCheckThread(final ReceiverOutgoingCall receiver, final BluetoothAdapter adapter, final Context context,
	                   final HashSet<String> headsetDevices, final AppPreferences prefs,
	                   final String phoneNumber, final String originalNumber, final BroadcastReceiver.PendingResult result) {
		this.receiver = receiver;
		this.adapter = adapter;
		this.context = context;
		this.headsetDevices = headsetDevices;
		this.prefs = prefs;
		this.phoneNumber = phoneNumber;
		this.originalNumber = originalNumber;
		this.result = result;
	}

	/**
	 * @see Thread#run()
	 */
	@Override
	public final void run() {
		final Context app = context.getApplicationContext();
		final ProfileListener listener = new ProfileListener(this);
		// getProfileProxy returns false when the request cannot be made, so no callback will come;
		// this fallback must finish result itself or the broadcast would stay pending.
		if (!adapter.getProfileProxy(app, listener, BluetoothProfile.HEADSET)) {
			receiver.showConfirmation(context, phoneNumber, result);
			result.finish();
		}
	}
}
