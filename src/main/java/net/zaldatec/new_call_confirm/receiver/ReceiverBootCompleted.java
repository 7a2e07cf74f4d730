/*
 * Passes the boot-completed broadcast to a ReceiverTask on the disk I/O executor with type 0,
 * using goAsync so the broadcast stays open while that task runs.
 */
package net.zaldatec.new_call_confirm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppExecutors;

import tasks.ReceiverTask;

public class ReceiverBootCompleted extends BroadcastReceiver {

	private static final int TYPE = 0;

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final PendingResult result = goAsync();
		AppExecutors.ExecutorsHolder.instance.diskIo.execute(new ReceiverTask(intent, context, result, TYPE));
	}
}
