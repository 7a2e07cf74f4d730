/*
 * Handles a chosen item in a list dialog, and kind decides what first and second hold. Kind 2
 * copies the number part of a two-line contact entry into the exclusion dialog's field. Kind 0
 * opens the developer URL at the chosen index. Kind 1 starts the installer for a downloaded
 * package file. Any other kind sets the prefix mode on a PrefixEditFragment and updates its
 * summary.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class ChoiceClickListener implements DialogInterface.OnClickListener
{
	public final Object first;
	public final Object second;
	public final int kind;

	public ChoiceClickListener( Object first, int kind, Object second )
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		switch( kind )
		{
			default:
				// Unlisted kinds land here: first must be a PrefixEditFragment and second its
				// summary TextView, and which indexes arr_prefix_mode.
				PrefixEditFragment fragment = (PrefixEditFragment)first;
				TextView summaryView = (TextView)second;

				fragment.prefixMode = which;
				summaryView.setText( fragment.getResources().getStringArray( R.array.arr_prefix_mode )[fragment.prefixMode] );
				// The name, number and omit-zero fields show only in DEFAULT_MODE; the last two
				// copy the name field's visibility.
				if( fragment.prefixMode == PrefixEditFragment.DEFAULT_MODE )
				{
					fragment.prefixNameField.setVisibility( View.VISIBLE );
				}
				else
				{
					fragment.prefixNameField.setVisibility( View.GONE );
				}
				fragment.prefixNoField.setVisibility( fragment.prefixNameField.getVisibility() );
				fragment.omitZeroCheckBox.setVisibility( fragment.prefixNameField.getVisibility() );

				dialog.dismiss();
				break;
			case CONTACT_PICKER:
				EditText valueField = ((ExclusionNumberDialogFragment)first).valueField;
				CharSequence[] numbers = (CharSequence[])second;
				// Entries look like 'Mobile\n0123', and the text after the first newline is kept,
				// giving '0123'; with no newline indexOf returns -1 and the whole entry is kept.
				valueField.setText( numbers[which].toString().substring( numbers[which].toString().indexOf( '\n' ) + 1 ) );
				valueField.selectAll();
				break;
			case DEVELOPER_PAGE:
				ActivitySetting activitySetting =  (ActivitySetting)this.first;
				String[] urls = (String[])second;
				PhoneNumberUtils.openDeveloperPage( activitySetting, urls[which] );
				break;
			case UPDATE_INSTALL:
				AboutDialogFragment aboutFragment = (AboutDialogFragment)first;
				File file = (File)second;
				try
				{
					Intent intent = new Intent( Intent.ACTION_VIEW );
					// The installer starts as a fresh task and gets read permission on the content
					// URI, because the file is shared through FileProvider.
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION );
					// The authority is the package name plus '.fileprovider', which has to match
					// the provider the app declares.
					Uri uri = FileProvider.getUriForFile( aboutFragment.activity, aboutFragment.activity.getPackageName() + ".fileprovider", file );
					intent.setDataAndType( uri, "application/vnd.android.package-archive" );
					aboutFragment.startActivity( intent );
					// Once the installer is started, the host activity closes with no transition
					// animation.
					aboutFragment.activity.overridePendingTransition( 0, 0 );
					aboutFragment.activity.finish();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				break;
		}
	}

	/** ダイアログ選択肢用フラグ：システム連絡先 */
	private static final int CONTACT_PICKER = 2;

	/** ダイアログ選択肢用フラグ：作者のページ */
	private static final int DEVELOPER_PAGE = 0;

	/** ダイアログ選択肢用フラグ：更新ファイルのインストール */
	private static final int UPDATE_INSTALL = 1;
}
