/*
 * Click listener for the settings screen that hands its activity and the first string of devices
 * to PhoneNumberUtils.openDeveloperPage; an empty devices array fails with an index error on
 * click.
 */
package app.dialogs;

import android.view.View;

import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class DeveloperPageClickListener implements View.OnClickListener
{
	public final ActivitySetting activity;
	public final String[] devices;

	public DeveloperPageClickListener( ActivitySetting activity, String[] devices )
	{
		this.activity = activity;
		this.devices = devices;
	}

	@Override
	public final void onClick( View v )
	{
		// Always opens the first entry; its callers pass developer_values here.
		PhoneNumberUtils.openDeveloperPage( activity, devices[0] );
	}
}
