package app.dialogs;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.core.AppExecutors;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

import state.PreferencesWrapper;

/**
 * The settings screen's setup on the disk executor, behind the progress bar: it prepares the state
 * store, works out the app's mode, then hands both to SettingsSetupTask on the main thread.
 */
public final class SettingsLoadTask implements Runnable
{
	public final ActivitySetting activity;

	/**
	 * コンストラクタ
	 *
	 * @param activity 呼び出し元のアクティビティ
	 */
	public SettingsLoadTask( ActivitySetting activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		String error = null;
		int mode = MODE_LIMITED;
		try
		{
			// 状態ストアを準備する (opening it checks its stored version)
			new PreferencesWrapper( activity );
			// The mode is read as whether this device can place calls at all: with a phone radio
			// the whole app runs (MODE_APP); without one (PHONE_TYPE_NONE) the mode is below
			// MODE_APP, which turns the confirmation off and shows the notice.
			TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE );
			if( telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE )
			{
				mode = SettingsSetupTask.MODE_APP;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			error = e.getMessage();
		}
		AppExecutors.ExecutorsHolder.instance.mainThread.execute( new SettingsSetupTask( activity, error, mode ) );
	}

	/** 通話のできない端末のモード */
	private static final int MODE_LIMITED = 0;
}
