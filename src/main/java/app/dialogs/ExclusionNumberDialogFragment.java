package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.zaldatec.new_call_confirm.R;

import java.util.Objects;

/**
 * 除外番号設定入力画面ダイアログ
 */
public class ExclusionNumberDialogFragment extends DialogFragment {
	public static final int DEFAULT_MODE = 0;
	
	/** 親Activity */
	public FragmentActivity activity;
	/** 値入力フィールド */
	public EditText valueField;
	/** 連絡先ピッカー */
	public androidx.fragment.app.q_2 pickLauncher;
	
	//■■■■■■ 標準処理 ■■■■■■
	/**
	 * コンストラクタ.
	 */
	public ExclusionNumberDialogFragment() {
		super();
	}
	
	@Override
	public final Dialog onCreateDialog( final Bundle savedInstanceState ) {
		// 初期化
		activity = S();
		
		// ダイアログ生成
		final LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View view = Objects.requireNonNull( inflater ).inflate( R.layout.dialog_phone,
			activity.findViewById( R.id.dialog_root ) );
		valueField = view.findViewById( R.id.ET_VALUE );
		// The field starts from the "value" argument and is fully selected, so typing replaces it.
		valueField.setText( T().getString( "value" ) );
		valueField.selectAll();
		
		// リスナ設定
		valueField.setOnEditorActionListener( new EditorActionListener( this ) );
		
		// AlertDialog生成
		final n2.b_2 builder = new n2.b_2( activity, 0 );		// AlertDialogの表示元のContextを指定します。
		builder.a.r = view;
		// 除外番号
		builder.l( R.string.pref_exclusion_number );
		// ＯＫボタン
		builder.i( android.R.string.ok, null );
		// その他ボタン（今回はキャンセルボタンの表記を行います）
		builder.g( android.R.string.cancel );
		// ニュートラルボタン
		builder.h( R.string.str_search );
		
		final AlertDialog dialog = builder.a();
		dialog.setOnShowListener( new DialogShowListener( this, dialog ) );
		
		// FragmentAPI設定
		final b.c contract = new b.c();
		// The picker launcher is registered each time the dialog is created, with callback kind 2.
		pickLauncher = R( new ContactPickResultCallback( 2, this ), contract );
		
		return dialog;
	}
	
	//■■■■■■ イベントリスナ ■■■■■■
	/**
	 * メイン画面結果送信処理.
	 */
	public final void sendResult() {
		// 結果送信
		if( y != null ) {
			// A result is built only when y is non-null. The call after this block runs either
			// way.
			final Bundle result = new Bundle();
			// The number is trimmed, so an empty or blank field sends an empty string.
			result.putString( "phone_number", valueField.getText().toString().trim() );
			o().Y( y, result );
		}
		Z( false, false );
	}
}
