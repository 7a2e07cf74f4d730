/*
 * Dialog for entering an exclusion phone number, pre-filled from the "value" argument, with OK,
 * Cancel and a search button. The buttons are built with null listeners, and a DialogShowListener
 * is attached for when the dialog is shown. The trimmed number goes back to the parent
 * FragmentManager under the fragment's tag as "phone_number". activity, valueField and
 * pickLauncher are public so the helper listeners can reach them, and they are set only once
 * onCreateDialog has run.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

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
	public ActivityResultLauncher<Intent> pickLauncher;
	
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
		activity = requireActivity();
		
		// ダイアログ生成
		final LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The layout is inflated with the view found by id dialog_root in the activity as its
		// parent.
		final View view = Objects.requireNonNull( inflater ).inflate( R.layout.dialog_phone,
			activity.findViewById( R.id.dialog_root ) );
		valueField = view.findViewById( R.id.ET_VALUE );
		// requireArguments throws if the fragment was shown without an arguments bundle.
		valueField.setText( requireArguments().getString( "value" ) );
		// Selecting the pre-filled text lets new typing replace it at once.
		valueField.selectAll();
		
		// リスナ設定
		valueField.setOnEditorActionListener( new EditorActionListener( this ) );
		
		// AlertDialog生成
		final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );		// AlertDialogの表示元のContextを指定します。
		builder.setView( view );
		// 除外番号
		builder.setTitle( R.string.pref_exclusion_number );
		// ＯＫボタン
		builder.setPositiveButton( android.R.string.ok, null );
		// その他ボタン（今回はキャンセルボタンの表記を行います）
		builder.setNegativeButton( android.R.string.cancel, null );
		// ニュートラルボタン
		builder.setNeutralButton( R.string.str_search, null );
		
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener( new DialogShowListener( this, dialog ) );
		
		// FragmentAPI設定
		// The picker launcher is registered each time the dialog is created, with callback kind 2.
		pickLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new ContactPickResultCallback( 2, this ) );
		
		return dialog;
	}
	
	//■■■■■■ イベントリスナ ■■■■■■
	/**
	 * メイン画面結果送信処理.
	 */
	public final void sendResult() {
		// 結果送信
		if( getTag() != null ) {
			// A result is built only when the tag is non-null. The call after this block runs either
			// way.
			final Bundle result = new Bundle();
			// Trimming drops surrounding spaces, so "  0123 " is delivered as "0123".
			result.putString( "phone_number", valueField.getText().toString().trim() );
			getParentFragmentManager().setFragmentResult( getTag(), result );
		}
		dismiss();
	}
}
