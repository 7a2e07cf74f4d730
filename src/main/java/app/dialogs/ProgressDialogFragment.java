/*
 * Progress dialog showing a message from the arguments. Outside touches are ignored, and whether
 * it can be cancelled comes from the "cancelable" argument. On cancel, if the fragment has a tag,
 * an empty Bundle is posted to the parent FragmentManager under that tag as the only sign of the
 * cancellation.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.zaldatec.new_call_confirm.R;

import java.util.Objects;

/**
 * 進行中ダイアログ
 */
public class ProgressDialogFragment extends DialogFragment {
	//■■■■■■ 標準処理 ■■■■■■
	/**
	 * コンストラクタ.
	 */
	public ProgressDialogFragment() {
		super();
	}
	
	@Override
	public final Dialog onCreateDialog( final Bundle savedInstanceState ) {
		final FragmentActivity activity = requireActivity();
		
		// ダイアログ生成
		final LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View view = Objects.requireNonNull( inflater ).inflate( R.layout.dialog_progress, activity.findViewById( R.id.dialog_root ) );
		final String message;
		final boolean cancelable;
		final Bundle bundle = getArguments();
		// Without arguments the message is empty and the dialog can't be cancelled; with
		// arguments, a missing "cancelable" key reads as false.
		if( bundle != null  ) {
			message = bundle.getString( "message" );
			cancelable = bundle.getBoolean( "cancelable" );
		} else {
			message = "";
			cancelable = false;
		}
		( (TextView)view.findViewById( R.id.TV_MESSAGE ) ).setText( message );

		// AlertDialog生成
		final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );		// AlertDialogの表示元のContextを指定します。
		builder.setView( view );
		final Dialog d = builder.create();
		// Outside touches never cancel the dialog, whatever the cancelable argument says.
		d.setCanceledOnTouchOutside( false );
		// The flag is stored in the fragment. It is also applied to its dialog when that is already set.
		setCancelable( cancelable );
		
		return d;
	}
	
	//■■■■■■ イベントリスナ ■■■■■■
	/**
	 * ダイアログキャンセル時の処理です.
	 *
	 * @param  dialog  対象となるダイアログです.
	 */
	@Override
	public final void onCancel( final DialogInterface dialog ) {
		// No result is posted when the fragment has no tag.
		if( getTag() != null )
			getParentFragmentManager().setFragmentResult( getTag(), new Bundle() );
	}
}
