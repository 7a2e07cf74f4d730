/*
 * Button listener that cancels the dialog it was given; the kind code is stored, but both switch
 * branches call cancel, so every kind value behaves the same.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
	/** 種類コード */
	public final int kind;
	/** ダイアログ */
	public final DialogInterface dialog;
	
	@Override
	public final void onClick( final View v ) {
		switch( kind ) {
			case 0: dialog.cancel(); break;
			default: dialog.cancel();
		}
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param dialog ダイアログ
	 * @param kind 種別コード（いずれの値でもダイアログをキャンセルします）
	 */
	public CancelClickListener( final DialogInterface dialog, final int kind ) {
		this.kind = kind;
		this.dialog = dialog;
	}
}
