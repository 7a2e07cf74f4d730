/*
 * Receives activity results for three uses, chosen by kind. The default kind handles a contact
 * pick for the exclusion-number dialog. It looks up the contact's id and name, then gathers each
 * phone number as a type label and number joined by a newline. With no numbers it shows a toast,
 * with one it fills the field directly, and with several it shows a list whose choice goes to
 * ChoiceClickListener kind 2. Kinds 0 and 1 take a permission-request map for the prefix and
 * talk-timer screens. On the first denied permission they switch the related setting off, show a
 * toast, and may open the app settings.
 */
package app.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Map;

import util.PhoneNumberUtils;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivityPrefix;
import net.zaldatec.new_call_confirm.ui.ActivityTalkTimer;

public final class ContactPickResultCallback implements ActivityResultCallback
{
	public final Fragment target;
	public final int kind;

	public ContactPickResultCallback( int kind, Fragment target )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onActivityResult( Object result )
	{
		switch( kind )
		{
			default:
			{
				ExclusionNumberDialogFragment fragment = (ExclusionNumberDialogFragment) target;
				ActivityResult activityResult = (ActivityResult) result;
				// A cancelled pick, or a result with no data intent, does nothing.
				if( activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null )
				{
					Uri contactUri = activityResult.getData().getData();
					if( contactUri != null )
					{
						try
						{
							ContentResolver cr = fragment.activity.getContentResolver();
							Cursor cursor = cr.query( contactUri, new String[]{ ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null );
							// If the contact row cannot be read, id stays 0 and name stays empty,
							// and the phone query below runs with id 0.
							int id = 0;
							String name = "";
							if( cursor != null )
							{
								if( cursor.moveToFirst() )
								{
									id = cursor.getInt( cursor.getColumnIndex( ContactsContract.Contacts._ID ) );
									name = cursor.getString( cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ) );
								}
								cursor.close();
							}
							// list stays null when the phone cursor is null or empty, and that is
							// what leads to the not-registered toast.
							ArrayList<String> list = null;
							cursor = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ String.valueOf( id ) }, null );
							if( cursor != null )
							{
								if( cursor.getCount() > 0 )
								{
									// The cursor starts before the first row, so moveToNext visits
									// every row, and getCount presizes the list.
									list = new ArrayList<>( cursor.getCount() );
									while( cursor.moveToNext() )
									{
										// 種別を取得
										CharSequence labelName = ContactsContract.CommonDataKinds.Phone.getTypeLabel( fragment.getResources(), cursor.getInt( cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE ) ), cursor.getString( cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.LABEL ) ) );
										// 番号を取得
										String number = cursor.getString( cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) );
										// Label and number are joined by a newline; both the
										// single-number branch and ChoiceClickListener split on
										// the first newline to get the number back.
										list.add( labelName.toString() + '\n' + number );
									}
								}
								cursor.close();
							}
							if( list == null )
							{
								Toast.makeText( fragment.activity, R.string.msg_not_registered_phone_number, Toast.LENGTH_SHORT ).show();
							}
							else
							{
								CharSequence[] numbers = list.toArray( new CharSequence[0] );
								// With two or more numbers the user picks one from a list titled
								// with the contact name.
								if( numbers.length > 1 )
								{
									MaterialAlertDialogBuilder dlgBuilder = new MaterialAlertDialogBuilder( fragment.activity, 0 );
									dlgBuilder.setTitle( name );
									dlgBuilder.setNegativeButton( android.R.string.cancel, null );
									dlgBuilder.setItems( numbers, new ChoiceClickListener( fragment, 2, numbers ) );
									dlgBuilder.show();
								}
								else
								{
									// For example, 'Home\n0312345678' puts '0312345678' in the
									// field and selects it so it can be typed over.
									fragment.valueField.setText( numbers[0].toString().substring( numbers[0].toString().indexOf( '\n' ) + 1 ) );
									fragment.valueField.selectAll();
								}
							}
						}
						catch( Exception e )
						{
							// Any query or cursor failure is only logged, and the field keeps its
							// previous text.
							e.printStackTrace();
						}
					}
				}
			}
			break;
			case PREFIX_PERMISSION:
			{
				ActivityPrefix.PrefixFragment fragment = (ActivityPrefix.PrefixFragment) target;
				Map<String, Boolean> permissions = (Map<String, Boolean>) result;
				// Only the first denied entry is acted on, and the break stops there, so one toast
				// appears even when several permissions were refused.
				for( Map.Entry<String, Boolean> entry : permissions.entrySet() )
				{
					if( !entry.getValue() )
					{
						fragment.logEditorSwitch.setChecked( false );

						Toast.makeText( fragment.activity, R.string.msg_error_permission, Toast.LENGTH_SHORT ).show();

						// App settings open when Android will not ask again for the denied
						// permission (or the fragment is detached); otherwise only the toast appears.
						if( !fragment.shouldShowRequestPermissionRationale( entry.getKey() ) )
						{
							PhoneNumberUtils.openAppSettings( fragment.activity );
						}
						break;
					}
				}
			}
			break;
			case TALK_TIMER_PERMISSION:
			{
				// Handled like the prefix case, but it uses the preference screen's context and
				// its enabled switch.
				ActivityTalkTimer.TalkTimerPrefFragment fragment = (ActivityTalkTimer.TalkTimerPrefFragment) target;
				Map<String, Boolean> permissions = (Map<String, Boolean>) result;
				for( Map.Entry<String, Boolean> entry : permissions.entrySet() )
				{
					if( !entry.getValue() )
					{
						fragment.enabledPreference.setChecked( false );

						Toast.makeText( fragment.context, R.string.msg_error_permission, Toast.LENGTH_SHORT ).show();

						if( !fragment.shouldShowRequestPermissionRationale( entry.getKey() ) )
						{
							PhoneNumberUtils.openAppSettings( fragment.context );
						}
						break;
					}
				}
			}
			break;
		}
	}

	/** コールバック用フラグ：通話タイマー設定の権限チェック */
	private static final int TALK_TIMER_PERMISSION = 1;

	/** コールバック用フラグ：プレフィックス設定の権限チェック */
	private static final int PREFIX_PERMISSION = 0;
}
