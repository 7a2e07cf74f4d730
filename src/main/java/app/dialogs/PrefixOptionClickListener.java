package app.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.zaldatec.new_call_confirm.R;

/**
 * Opens a single-choice list with the fragment's current value preselected. Kind 0 lists prefix
 * modes, and any other kind lists prefix string types.
 */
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
				final n2.b_2 builder = new n2.b_2( activity, 0 );
				builder.l( R.string.pref_prefix_mode );
				builder.g( android.R.string.cancel );
				builder.k( fragment.q().getStringArray( R.array.arr_prefix_mode ), fragment.prefixMode,
					new PrefixModeClickListener( fragment, 3, summaryView ) );
				builder.e();
				break;
			}
			default: {	// プレフィックス文字列タイプ
				final n2.b_2 builder = new n2.b_2( activity, 0 );
				builder.l( R.string.pref_prefix_type );
				builder.g( android.R.string.cancel );
				// PrefixTypeClickListener stores the chosen row and updates the summary text.
				builder.k( fragment.q().getStringArray( R.array.arr_prefix_type ), fragment.prefixType,
					new PrefixTypeClickListener( fragment, summaryView ) );
				builder.e();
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
