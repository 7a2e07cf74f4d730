/*
 * Routes a click on the call-confirm screen by action code. Code 1 hides the call button and
 * starts the call, code 0 clears the pending flag and shows the prefix picker, and any other value
 * closes the activity.
 */
package app.dialogs;

import android.view.View;

import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

public final class ActionClickListener implements View.OnClickListener
{
	public final int action;
	public final ActivityCallConfirm activity;

	public ActionClickListener( ActivityCallConfirm activity, int action )
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick( View view )
	{
		switch( action )
		{
			case BTN_CALL:
				activity.callFab.setVisibility( View.INVISIBLE );
				activity.startCall();
				break;
			case PREFIX_PICKER:
				activity.prefixPickerPending = false;
				activity.showPrefixPicker();
				break;
			default:
				activity.finish();
		}
	}

	/** 動作フラグ：通話開始 */
	private static final int BTN_CALL = 1;

	/** 動作フラグ：プレフィックス選択 */
	private static final int PREFIX_PICKER = 0;
}
