/*
 * Forwards each broadcast it receives to a ReceiverTask on the disk I/O executor with type 1. It
 * calls goAsync first, so the broadcast stays open while the task runs.
 */
package net.zaldatec.new_call_confirm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppExecutors;

import tasks.ReceiverTask;

public class ReceiverRinging extends BroadcastReceiver {

	private static final int TYPE = 1;

	/**
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final PendingResult result = goAsync();
		AppExecutors.ExecutorsHolder.instance.diskIo.execute(new ReceiverTask(intent, context, result, TYPE));
	}
}
