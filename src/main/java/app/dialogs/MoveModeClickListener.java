/*
 * Handles a button press by kind. Kind 0 opens the second developer URL from the settings screen.
 * Any other kind moves a PrefixEditFragment's entry to a new index and then sends the result.
 */
package app.dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class MoveModeClickListener implements View.OnClickListener
{
	public final Object first;
	public final Object second;
	public final int kind;

	public MoveModeClickListener( Object first, int kind, Object second )
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick( View view )
	{
		switch( kind )
		{
			case DEVELOPER_PAGE:
				ActivitySetting activity = (ActivitySetting)first;
				String[] urls = (String[])second;
				// Index 1 of developer_values is the page this button opens, whatever button index
				// was pressed.
				PhoneNumberUtils.openDeveloperPage( activity, urls[1] );
				break;
			default:
				PrefixEditFragment fragment = (PrefixEditFragment)first;
				FragmentActivity hostActivity = (FragmentActivity)second;

				// Index 1 becomes 2 and index 5 becomes 4 without asking; other indexes get an
				// up/down chooser, and the return skips sendResult.
				switch( fragment.index )
				{
					case 1:
						fragment.index = 2;
						break;
					case 5:
						fragment.index = 4;
						break;
					default:
						MaterialAlertDialogBuilder dlgBuilder = new MaterialAlertDialogBuilder( hostActivity, 0 );
						dlgBuilder.setTitle( R.string.str_move );
						dlgBuilder.setNegativeButton( android.R.string.cancel, null );
						// Item 0 means up and item 1 means down, and that is the position
						// IndexClickListener receives.
						final String[] directions = new String[]{ fragment.getString( R.string.str_up ), fragment.getString( R.string.str_down ) };
						// IndexClickListener gets the fragment, so it handles the chosen
						// direction.
						dlgBuilder.setItems( directions, new IndexClickListener( fragment ) );
						dlgBuilder.show();
						return;
				}

				fragment.sendResult();
				break;
		}
	}

	/** クリック動作用フラグ：作者のページ */
	private static final int DEVELOPER_PAGE = 0;
}
