/*
 * Click listener for the two option rows of the prefix edit dialog. Each opens a single-choice
 * dialog pre-checked at the fragment's current value: kind 0 for mode, any other kind for string
 * type. The choice goes to a ChoiceClickListener of kind 3 for mode, or to a
 * PrefixTypeClickListener for type; each is given the summary view to update.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.zaldatec.new_call_confirm.R;

public final class PrefixOptionClickListener implements View.OnClickListener {
	/** 種類コード：0: プレフィックス方式／それ以外: プレフィックス文字列タイプ */
	public final int kind;
	/** 親Fragment */
	public final PrefixEditFragment fragment;
	/** 親Activity */
	public final FragmentActivity activity;
	/** サマリ表示領域ビュー */
	public final TextView summaryView;
	
	@Override
	public final void onClick( final View v ) {
		switch( kind ) {
			case 0: {	// プレフィックス方式
				final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );
				builder.setTitle( R.string.pref_prefix_mode );
				builder.setNegativeButton( android.R.string.cancel, null );
				// The current prefixMode is passed as the checked index, so the list opens with
				// the saved choice marked.
				builder.setSingleChoiceItems( fragment.getResources().getStringArray( R.array.arr_prefix_mode ), fragment.prefixMode,
					new ChoiceClickListener( fragment, 3, summaryView ) );
				builder.show();
				break;
			}
			default: {	// プレフィックス文字列タイプ
				final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );
				builder.setTitle( R.string.pref_prefix_type );
				builder.setNegativeButton( android.R.string.cancel, null );
				// Storing the type, updating the summary and closing this dialog are all left to
				// PrefixTypeClickListener.
				builder.setSingleChoiceItems( fragment.getResources().getStringArray( R.array.arr_prefix_type ), fragment.prefixType,
					new PrefixTypeClickListener( fragment, summaryView ) );
				builder.show();
				break;
			}
		}
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param fragment 親Fragment
	 * @param activity 親Activity
	 * @param summaryView サマリ表示領域ビュー
	 * @param kind 種別コード： 0:プレフィックス方式／それ以外:プレフィックス文字列タイプ
	 */
	public PrefixOptionClickListener( final PrefixEditFragment fragment, final FragmentActivity activity,
	final TextView summaryView, final int kind ) {
		this.kind = kind;
		this.fragment = fragment;
		this.activity = activity;
		this.summaryView = summaryView;
	}
}
