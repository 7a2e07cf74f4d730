/*
 * Click listener for the exclusion-number dialog. Kind 0 hands the typed value back through the
 * fragment's sendResult. Any other kind hides the soft keyboard and starts the contacts picker
 * through the launcher the fragment registered.
 */
package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class ContactPickClickListener implements View.OnClickListener {
	/** 種類コード：0: 結果送信／それ以外: 連絡先選択 */
	public final int kind;
	/** 親Fragment */
	public final ExclusionNumberDialogFragment fragment;
	
	@Override
	public final void onClick( final View v ) {
		switch( kind ) {
			case 0: fragment.sendResult(); break;
			default:
				// ソフトキーボードを閉じる
				final View valueField = fragment.valueField;
				final InputMethodManager im;
				// From API 30 the keyboard is hidden through the window insets controller; older
				// versions fall back to InputMethodManager, and the step is skipped when that
				// service is unavailable.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
					final WindowInsetsController wic = valueField.getWindowInsetsController();
					wic.hide( WindowInsets.Type.ime() );
				} else if( ( im = (InputMethodManager)valueField.getContext().getSystemService( Context.INPUT_METHOD_SERVICE ) ) != null ) {
					im.hideSoftInputFromWindow( valueField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN );
				}
				
				// 連絡先選択画面を起動する
				try {
					final Intent it = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
					fragment.pickLauncher.launch( it );
					// Passing 0 for both animations suppresses the activity transition when the
					// picker opens.
					fragment.activity.overridePendingTransition( 0, 0 );
				} catch( Exception e ) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param fragment 親Fragment
	 * @param kind 種別コード： 0:結果送信／それ以外:連絡先選択
	 */
	public ContactPickClickListener( final ExclusionNumberDialogFragment fragment, final int kind ) {
		this.kind = kind;
		this.fragment = fragment;
	}
}
