/*
 * Closes the settings activity when a dialog using this listener is cancelled, for example with
 * the back key on the notice dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class SettingsCancelListener implements DialogInterface.OnCancelListener
{
	public final ActivitySetting activity;

	public SettingsCancelListener( ActivitySetting activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		activity.finish();
	}
}
