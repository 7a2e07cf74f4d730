/*
 * Dialog for editing one prefix entry. It restores index, mode, name, number, string type and the
 * omit-zero flag from the arguments. The user can change mode and type through nested choice
 * dialogs. Its public fields hold the live state, which the option listeners write to directly.
 * sendResult reads those fields and posts them to the parent FragmentManager under the fragment's
 * tag. Name, number and omit-zero are shown and sent only when prefixMode is DEFAULT_MODE.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.zaldatec.new_call_confirm.R;

import java.util.Objects;

public class PrefixEditFragment extends DialogFragment {
	/**
	 * Mode value 0 is the only mode in which name, number and omit-zero are editable.
	 */
	public static final int DEFAULT_MODE = 0;
	
	/** インデックス */
	public int index;
	/** プレフィックス方式 */
	public int prefixMode;
	/** プレフィックス名称フィールド */
	public EditText prefixNameField;
	/** プレフィックス番号フィールド */
	public EditText prefixNoField;
	/** プレフィックス文字列タイプ */
	public int prefixType;
	/** 先頭の0省略オプション */
	public CheckBox omitZeroCheckBox;
	
	//■■■■■■ 標準処理 ■■■■■■
	/**
	 * コンストラクタ.
	 */
	public PrefixEditFragment() {
		super();
	}
	
	@Override
	public final Dialog onCreateDialog( final Bundle savedInstanceState ) {
		final FragmentActivity activity = requireActivity();
		
		// ダイアログ生成
		final LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View view = Objects.requireNonNull( inflater ).inflate( R.layout.dialog_prefix,
			activity.findViewById( R.id.dialog_root ) );
		
		// 初期値設定
		index = requireArguments().getInt( "index" );
		prefixMode = requireArguments().getInt( "prefix_mode" );
		TextView summaryView = view.findViewById( R.id.TV_PREFIX_MODE_SUMMARY );
		String[] items = getResources().getStringArray( R.array.arr_prefix_mode );
		// Mode and type integers index straight into their string arrays, so a value outside the
		// array throws ArrayIndexOutOfBoundsException.
		summaryView.setText( items[prefixMode] );
		
		// プレフィックス方式リスナ設定
		view.findViewById( R.id.LL_PREFIX_MODE ).setOnClickListener(
			new PrefixOptionClickListener( this, activity, summaryView, 0 ) );
		
		prefixNameField = view.findViewById( R.id.ET_PREFIX_NAME );
		// Outside DEFAULT_MODE the fields stay empty, and they are also hidden below.
		if( prefixMode == DEFAULT_MODE ) {
			prefixNameField.setText( requireArguments().getString( "prefix_name" ) );
			prefixNameField.selectAll();
		}
		prefixNoField = view.findViewById( R.id.ET_PREFIX_NO );
		if( prefixMode == DEFAULT_MODE ) {
			prefixNoField.setText( requireArguments().getString( "prefix_no" ) );
			prefixNoField.selectAll();
		}
		
		// リスナ設定
		prefixNoField.setOnEditorActionListener( new PrefixNoEditorActionListener( this ) );
		
		prefixType = requireArguments().getInt( "prefix_type" );
		summaryView = view.findViewById( R.id.TV_PREFIX_TYPE_SUMMARY );
		items = getResources().getStringArray( R.array.arr_prefix_type );
		summaryView.setText( items[prefixType] );
		
		// プレフィックス文字列タイプリスナ設定
		view.findViewById( R.id.LL_PREFIX_TYPE ).setOnClickListener(
			new PrefixOptionClickListener( this, activity, summaryView, 1 ) );
		
		omitZeroCheckBox = view.findViewById( R.id.CB_PREFIX_OMIT_ZERO );
		omitZeroCheckBox.setChecked( requireArguments().getBoolean( "prefix_omit_zero" ) );
		
		// 表示非表示設定
		int visibility;
		if( prefixMode == DEFAULT_MODE )
			visibility = View.VISIBLE;
		else
			visibility = View.GONE;
		prefixNameField.setVisibility( visibility );
		prefixNoField.setVisibility( visibility );
		omitZeroCheckBox.setVisibility( visibility );
		
		// AlertDialog生成
		final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );		// AlertDialogの表示元のContextを指定します。
		builder.setView( view );
		// プレフィックス設定
		builder.setTitle( R.string.category_prefix );
		// ＯＫボタン
		builder.setPositiveButton( android.R.string.ok, null );
		// その他ボタン（今回はキャンセルボタンの表記を行います）
		builder.setNegativeButton( android.R.string.cancel, null );
		// ニュートラルボタン
		builder.setNeutralButton( index == 1 ? R.string.str_down : index == 5 ? R.string.str_up : R.string.str_move, null );
		
		// ShowListener設定
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener( new PrefixDialogShowListener( this, dialog, activity ) );
		
		return dialog;
	}
	
	//■■■■■■ イベントリスナ ■■■■■■
	/**
	 * メイン画面結果送信処理.
	 */
	public final void sendResult() {
		// 結果送信
		if( getTag() != null ) {
			// The bundle is filled only when a tag exists; index, mode and type are always
			// included.
			final Bundle result = new Bundle();
			result.putInt( "index", index );
			result.putInt( "prefix_mode", prefixMode );
			result.putInt( "prefix_type", prefixType );
			if( prefixMode == DEFAULT_MODE ) {
				result.putString( "prefix_name", prefixNameField.getText().toString().trim() );
				result.putString( "prefix_no", prefixNoField.getText().toString().trim() );
				result.putBoolean( "prefix_omit_zero", omitZeroCheckBox.isChecked() );
			} else {
				result.putString( "prefix_name", "" );
				result.putString( "prefix_no", "" );
				result.putBoolean( "prefix_omit_zero", false );
			}
			getParentFragmentManager().setFragmentResult( getTag(), result );
		}
		// Dismisses even without a tag, so an untagged dialog closes without posting a result.
		dismiss();
	}
}
