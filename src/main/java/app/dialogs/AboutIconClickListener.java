package app.dialogs;

import android.view.View;

import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

/**
 * The About dialog's icon: opens the first developer page, as the notice's neutral button does.
 */
public final class AboutIconClickListener implements View.OnClickListener
{
	public final AboutDialogFragment fragment;

	public AboutIconClickListener( AboutDialogFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick( View view )
	{
		String[] urls = fragment.getResources().getStringArray( R.array.developer_values );
		PhoneNumberUtils.openDeveloperPage( (ActivitySetting)fragment.activity, urls[0] );
	}
}
