/*
 * Handles a tap on a row of the prefix picker list. The PrefixEntry at that position is posted
 * under the picker fragment's tag as the "prefix" Parcelable, then the dialog is dismissed.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

/**
 * プレフィックスピッカー画面ダイアログ、プレフィックス選択リスナ.
 */
public final class PrefixItemClickListener implements AdapterView.OnItemClickListener {
	/** ダイアログ */
	public final PrefixPickerFragment.PrefixPickerDialog dialog;
	/** アダプタ */
	public final PrefixPickerFragment.PrefixAdapter adapter;
	
	@Override
	public final void onItemClick( final AdapterView parent, final View view, final int position, final long id ) {
		final Fragment fragment = dialog.pickerFragment;
		if( fragment.getTag() != null ) {
			final Bundle result = new Bundle();
			// The entry is read from the adapter's own list, so position must index adapter.items;
			// a null entry is posted as null.
			result.putParcelable( "prefix", adapter.items.get( position ) );
			fragment.getParentFragmentManager().setFragmentResult( fragment.getTag(), result );
		}
		dialog.dismiss();
	}
	
	/**
	 * コンストラクタ.
	 *
	 * @param dialog 親ダイアログ
	 * @param adapter アダプタ
	 */
	public PrefixItemClickListener( final PrefixPickerFragment.PrefixPickerDialog dialog,
		final PrefixPickerFragment.PrefixAdapter adapter ) {
		this.dialog = dialog;
		this.adapter = adapter;
	}
}
