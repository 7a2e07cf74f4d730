/*
 * Dialog click listener that moves the owning fragment's index one step and then sends its result:
 * which 0 decrements and any other value increments, so index 3 becomes 2 or 4.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class IndexClickListener implements DialogInterface.OnClickListener {
	/** オーナーインスタンス */
	public final PrefixEditFragment fragment;
	
	/**
	 * コンストラクタ
	 *
	 * @param f オーナーインスタンス
	 */
	public IndexClickListener( final PrefixEditFragment f ) {
		this.fragment = f;
	}
	
	@Override
	public final void onClick( final DialogInterface dialog, final int which ) {
		int idx = fragment.index;
		if( which == 0 )
			-- idx;
		else
			++ idx;
		fragment.index = idx;
		fragment.sendResult();
	}
}
