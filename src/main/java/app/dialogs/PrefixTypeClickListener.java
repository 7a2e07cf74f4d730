/*
 * Stores the picked string type in the edit fragment, shows its label in the summary view and
 * closes the choice dialog. The which index doubles as the array position, so tapping the second
 * item sets prefixType to 1.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.TextView;

import net.zaldatec.new_call_confirm.R;

/**
 * プレフィックス文字列タイプリスナ.
 */
public final class PrefixTypeClickListener implements DialogInterface.OnClickListener {
	/** オーナーインスタンス */
	public final PrefixEditFragment fragment;
	/** 選択肢表示領域ビュー */
	public final TextView summaryView;
	
	/**
	 * コンストラクタ
	 *
	 * @param fragment オーナーインスタンス
	 * @param summaryView 選択肢表示領域ビュー
	 */
	public PrefixTypeClickListener( final PrefixEditFragment fragment, final TextView summaryView ) {
		this.fragment = fragment;
		this.summaryView = summaryView;
	}
	
	@Override
	public final void onClick( final DialogInterface dialog, final int which ) {
		fragment.prefixType = which;
		final String[] items = fragment.getResources().getStringArray( R.array.arr_prefix_type );
		summaryView.setText( items[fragment.prefixType] );
		dialog.dismiss();
	}
}
