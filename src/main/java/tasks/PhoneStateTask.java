package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.core.AppDatabaseHelper;
import app.preference.KeyNotFoundException;

import net.zaldatec.new_call_confirm.service.ServicePhoneState;

import state.PreferencesWrapper;

import util.PhoneNumberUtils;

/**
 * ServicePhoneState's phone-state step, run on the disk executor (kind 0 is the only one).
 * Off-hook sets the state store's "offhook" flag; back to idle after an off-hook
 * that did not ring (ReceiverRinging sets "ringing" for incoming calls) is the end of an outgoing
 * call, so the end effects run and the service stops, its onDestroy cancelling the talk-timer
 * alarms. Idle clears both flags, so the end effects run once per call. The result is finished
 * on every path.
 */
public final class PhoneStateTask implements Runnable
{
	public final ServicePhoneState service;
	public final Intent intent;
	public final Context context;
	public final BroadcastReceiver.PendingResult result;
	public final int kind;

	public PhoneStateTask( ServicePhoneState service, Intent intent, Context context, BroadcastReceiver.PendingResult result, int kind )
	{
		this.service = service;
		this.intent = intent;
		this.context = context;
		this.result = result;
		this.kind = kind;
	}

	@Override
	public final void run()
	{
		try
		{
			String state = intent.getStringExtra( TelephonyManager.EXTRA_STATE );
			AppDatabaseHelper store = new PreferencesWrapper( context ).preferences;
			if( TelephonyManager.EXTRA_STATE_OFFHOOK.equals( state ) )
			{
				store.putBoolean( "offhook", true );
			}
			else if( TelephonyManager.EXTRA_STATE_IDLE.equals( state ) )
			{
				boolean outgoingEnded = isSet( store, "offhook" ) && !isSet( store, "ringing" );
				store.putBoolean( "ringing", false );
				store.putBoolean( "offhook", false );
				if( outgoingEnded )
				{
					PhoneNumberUtils.finishCallEffects( context );
					service.stopSelf();
				}
			}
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

	/** 未保存なら false */
	private static boolean isSet( AppDatabaseHelper store, String key )
	{
		try
		{
			return store.getBoolean( key );
		}
		catch( KeyNotFoundException e )
		{
			return false;
		}
	}
}
