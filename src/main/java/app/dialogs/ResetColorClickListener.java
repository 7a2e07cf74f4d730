/*
 * Restores the background, text and button color preferences to the defaults held in integer
 * resources. It reaches those preferences through the owning click listener's settings fragment.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class ResetColorClickListener implements DialogInterface.OnClickListener
{
	public final ActivitySetting.SettingsFragment.PreferenceClickListener owner;

	public ResetColorClickListener( ActivitySetting.SettingsFragment.PreferenceClickListener owner )
	{
		this.owner = owner;
	}

	/**
	 * 色を既定値に戻す
	 *
	 * @param dialogInterface ダイアログ
	 * @param i               押されたボタン
	 */
	@Override
	public final void onClick( DialogInterface dialogInterface, int i )
	{
		ColorPreferenceCompat backPref = owner.fragment.backColorPref;
		// All three colors are reset one after another, with no check of which button was pressed.
		backPref.saveValue( owner.fragment.getResources().getInteger( R.integer.default_backcolor ) );
		ColorPreferenceCompat textColorPref = owner.fragment.textColorPref;
		textColorPref.saveValue( owner.fragment.getResources().getInteger( R.integer.default_textcolor ) );
		ColorPreferenceCompat buttonColorPref = owner.fragment.buttonColorPref;
		buttonColorPref.saveValue( owner.fragment.getResources().getInteger( R.integer.default_buttoncolor ) );
	}
}
