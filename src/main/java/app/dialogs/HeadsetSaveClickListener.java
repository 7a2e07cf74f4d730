/*
 * Saves the headset devices ticked in a multi-choice dialog. On the button press it rebuilds the
 * selected set from the device list and the parallel checked array, then stores the set under the
 * headset_device preference.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class HeadsetSaveClickListener implements DialogInterface.OnClickListener
{
	public final ActivitySetting.SettingsFragment settings;
	public final Set<String> selected;
	public final List<String> devices;
	public final boolean[] checkedItems;

	public HeadsetSaveClickListener( ActivitySetting.SettingsFragment settings, HashSet<String> selected, ArrayList<String> devices, boolean[] checkedItems )
	{
		this.settings = settings;
		this.selected = selected;
		this.devices = devices;
		this.checkedItems = checkedItems;
	}

	/**
	 * 選択 > 保存 ボタン押下イベント
	 *
	 * @param dialogInterface ダイアログインターフェース
	 * @param i               ボタンの番号
	 */
	@Override
	public final void onClick( DialogInterface dialogInterface, int i )
	{
		// The set is rebuilt from scratch, so unticked devices drop out; checkedItems must be at
		// least as long as devices.
		selected.clear();
		for( int j = 0; j < devices.size(); j++ )
		{
			if( checkedItems[j] )
			{
				selected.add( devices.get( j ) );
			}
		}
		SharedPreferences.Editor editor = settings.prefHelper.prefs.edit();
		editor.putStringSet( "headset_device", selected );
		editor.apply();
	}
}
