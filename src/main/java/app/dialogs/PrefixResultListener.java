/*
 * Serves the call-confirm screen in two ways. A completed swipe starts the call just as the call
 * button does. The DIALOG_PREFIX_PICKER result either applies the picked prefix or, on cancel,
 * restarts the auto-cancel timer and brings back the call control that was hidden.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

import com.ebanx.swipebtn.OnActiveListener;

import model.PrefixEntry;
import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

public final class PrefixResultListener implements OnActiveListener, FragmentResultListener
{
	public final ActivityCallConfirm activity;

	public PrefixResultListener( ActivityCallConfirm activity )
	{
		this.activity = activity;
	}

	/**
	 * スワイプ完了時は発信ボタンと同じ処理をする
	 */
	@Override
	public final void onActive()
	{
		activity.swipeButton.setVisibility( View.INVISIBLE );
		activity.startCall();
	}

	@Override
	public final void onFragmentResult( String requestKey, Bundle result )
	{
		if( requestKey.equals( "DIALOG_PREFIX_PICKER" ) )
		{
			// A null prefix means the picker closed without a choice.
			PrefixEntry prefix = result.getParcelable( "prefix" );
			if( prefix == null )
			{
				// 自動キャンセルが設定されていればタイマーを開始する
				if( !activity.prefs.getString( "auto_cancel", "0" ).equals( "0" ) )
				{
					ActivityCallConfirm.AutoCancelHandler handler = new ActivityCallConfirm.AutoCancelHandler( activity );
					activity.autoCancelHandler = handler;
					// auto_cancel stores the delay as text, with '0' meaning off; for example
					// '5000' sends message 0 after 5000 ms.
					long delay = Integer.parseInt( activity.prefs.getString( "auto_cancel", "0" ) );
					handler.removeMessages( 0 );
					handler.sendMessageDelayed( handler.obtainMessage( 0 ), delay );
				}
				// If the picker was opened by a call attempt, the control that attempt hid comes
				// back: the swipe button by default, or the call button when swipe_button is off.
				if( activity.prefixPickerPending )
				{
					if( activity.prefs.getBoolean( "swipe_button", true ) )
					{
						activity.swipeButton.setVisibility( View.VISIBLE );
					}
					else
					{
						activity.callFab.setVisibility( View.VISIBLE );
					}
				}
			}
			else
			{
				activity.selectedPrefix = prefix;
				// If a call was pending, the prefix is applied and the call is placed at once;
				// otherwise only the shown prefix changes.
				if( activity.prefixPickerPending )
				{
					activity.dialNumber( PhoneNumberUtils.applyPrefix( prefix, activity.phoneNumber ), prefix.mode );
				}
				else
				{
					activity.prefixButton.setText( PhoneNumberUtils.describePrefix( prefix ) );
				}
			}
		}
	}
}
