package app.dialogs;

import android.view.View;

import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class HeadsetDeviceClickListener implements View.OnClickListener
{
	public final ActivitySetting activity;
	public final String[] devices;

	public HeadsetDeviceClickListener( ActivitySetting activity, String[] devices )
	{
		this.activity = activity;
		this.devices = devices;
	}

	@Override
	public final void onClick( View v )
	{
		// Always opens the first entry; SettingsSetupTask passes developer_values here.
		PhoneNumberUtils.openDeveloperPage( activity, devices[0] );
	}
}
