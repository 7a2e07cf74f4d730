package tasks;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zaldatec.new_call_confirm.service.ServicePhoneState;

import util.AlarmScheduler;
import util.NotificationHelper;
import util.PhoneNumberUtils;

/**
 * ServicePhoneState's talk-timer cancel step, run on the disk executor. The call
 * goes on, so the service keeps running; both talk-timer alarms are cancelled and its
 * notification is shown again for the intent's number, without the cancel action. The result is
 * finished on every path.
 */
public final class OutgoingCallTask implements Runnable
{
	public final ServicePhoneState service;
	public final Context context;
	public final Intent intent;
	public final BroadcastReceiver.PendingResult result;

	public OutgoingCallTask( ServicePhoneState service, Context context, Intent intent, BroadcastReceiver.PendingResult result )
	{
		this.service = service;
		this.context = context;
		this.intent = intent;
		this.result = result;
	}

	@Override
	public final void run()
	{
		try
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
			if( alarmManager != null )
			{
				alarmManager.cancel( AlarmScheduler.getAlarmIntent( context, 0 ) );
				alarmManager.cancel( AlarmScheduler.getAlarmIntent( context, 1 ) );
			}
			NotificationHelper.startForegroundNotification( service, intent.getStringExtra( Intent.EXTRA_PHONE_NUMBER ), false );
		}
		catch( Exception e )
		{
			PhoneNumberUtils.reportError( context, e );
		}
		finally
		{
			result.finish();
		}
	}
}
