package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zaldatec.new_call_confirm.receiver.ReceiverAlarm;

/**
 * ReceiverAlarm's step, run on the disk executor (kind 0 is the only one). It only
 * runs ReceiverAlarm.handleTalkTimer, which finishes the result on every path itself.
 */
public final class TalkTimerTask implements Runnable
{
	public final Intent intent;
	public final Context context;
	public final BroadcastReceiver.PendingResult result;
	public final int kind;

	public TalkTimerTask( Intent intent, Context context, BroadcastReceiver.PendingResult result, int kind )
	{
		this.intent = intent;
		this.context = context;
		this.result = result;
		this.kind = kind;
	}

	@Override
	public final void run()
	{
		ReceiverAlarm.handleTalkTimer( result, context, intent );
	}
}
