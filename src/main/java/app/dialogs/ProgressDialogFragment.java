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
		final FragmentActivity activity = S();
		
		// ダイアログ生成
		final LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View view = Objects.requireNonNull( inflater ).inflate( R.layout.dialog_progress, activity.findViewById( R.id.dialog_root ) );
		final String message;
		final boolean cancelable;
		final Bundle bundle = g;
		// Without arguments the message is empty and the dialog cannot be cancelled.
		if( bundle != null  ) {
			message = bundle.getString( "message" );
			cancelable = bundle.getBoolean( "cancelable" );
		} else {
			message = "";
			cancelable = false;
		}
		( (TextView)view.findViewById( R.id.TV_MESSAGE ) ).setText( message );

		// AlertDialog生成
		final n2.b_2 builder = new n2.b_2( activity, 0 );		// AlertDialogの表示元のContextを指定します。
		builder.a.r = view;
		final Dialog d = builder.a();
		// Touching outside never closes this dialog, whatever the cancelable flag is.
		d.setCanceledOnTouchOutside( false );
		// The flag is stored in a0. It is also applied to f0 when f0 is already set.
		a0 = cancelable;
		final Dialog fragmentDialog = f0;
		if( fragmentDialog != null )
			fragmentDialog.setCancelable( cancelable );
		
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
		// Cancelling sends an empty Bundle, so the receiver gets no keys.
		if( y != null )
			o().Y( y, new Bundle() );
	}
}
