package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.core.AppPreferences;

import state.PreferencesWrapper;

import util.PhoneNumberUtils;

/**
 * The step of ReceiverBootCompleted (type 0) and ReceiverRinging (type 1), run on the disk
 * executor. Boot starts the phone-state service again while is_enabled is on;
 * a ringing phone state sets the state store's "ringing" flag, which marks the call as incoming
 * so that PhoneStateTask runs no end effects for it. The result is finished on every path.
 */
public final class ReceiverTask implements Runnable
{
	public final Intent intent;
	public final Context context;
	public final BroadcastReceiver.PendingResult result;
	public final int type;

	public ReceiverTask( Intent intent, Context context, BroadcastReceiver.PendingResult result, int type )
	{
		this.intent = intent;
		this.context = context;
		this.result = result;
		this.type = type;
	}

	@Override
	public final void run()
	{
		try
		{
			if( type == TYPE_BOOT )
			{
				if( new AppPreferences( context ).getBoolean( "is_enabled", false ) )
				{
					PhoneNumberUtils.onPermissionsGranted( context );
				}
			}
			else if( TelephonyManager.EXTRA_STATE_RINGING.equals( intent.getStringExtra( TelephonyManager.EXTRA_STATE ) ) )
			{
				new PreferencesWrapper( context ).preferences.putBoolean( "ringing", true );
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

	/** 種別：起動完了 */
	private static final int TYPE_BOOT = 0;
}
