package app.dialogs;

import android.view.View;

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
			// Kind 0 opens the second URL; every other kind moves a prefix entry.
			case CHANGE_MODE:
				ActivitySetting activity = (ActivitySetting)first;
				String[] urls = (String[])second;
				PhoneNumberUtils.openDeveloperPage( activity, urls[1] );
				break;
			default:
				PrefixEditFragment fragment = (PrefixEditFragment)first;
				androidx.fragment.app.t_2 activity2 = (androidx.fragment.app.t_2)second;

				// Index 1 becomes 2 and index 5 becomes 4 without asking; other indexes get an
				// up/down chooser, and the return skips applyIndex.
				switch( fragment.index )
				{
					case 1:
						fragment.index = 2;
						break;
					case 5:
						fragment.index = 4;
						break;
					default:
						n2.b_2 dlgBuilder = new n2.b_2( activity2, 0 );
						dlgBuilder.l( R.string.str_move );
						dlgBuilder.g( android.R.string.cancel );
						final String[] arrModes = new String[]{ fragment.t( R.string.str_up ), fragment.t( R.string.str_down ) };
						dlgBuilder.a.o = arrModes;
						dlgBuilder.a.q = new IndexClickListener( fragment );
						dlgBuilder.e();
						return;
				}

				fragment.applyIndex();
				break;
		}
	}

	/** クリック動作用フラグ：作者のページ */
	private static final int CHANGE_MODE = 0;
}
