/*
 * Editor action listener for the prefix number field: the done key sends the edit dialog's result.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * プレフィックス編集画面ダイアログ、番号フィールド/TEXTEDITOR.
 */
public final class PrefixNoEditorActionListener implements TextView.OnEditorActionListener {
	/** 親ダイアログ */
	public final PrefixEditFragment dialog;
	
	@Override
	public final boolean onEditorAction( final TextView v, final int actionId, final KeyEvent event ) {
		if( actionId == EditorInfo.IME_ACTION_DONE )
			dialog.sendResult();
		// Returning true for every action marks it handled, so other actions such as next get no
		// default handling.
		return true;
	}
	
	/**
	 * コンストラクタ.
	 *
	 * @param dialog 親ダイアログ
	 */
	public PrefixNoEditorActionListener( final PrefixEditFragment dialog ) {
		this.dialog = dialog;
	}
}
