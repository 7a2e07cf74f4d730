/*
 * Two unrelated runnables share this class, and run casts context and target without checks, so
 * callers must pair them with kind. For CONTACT_LOOKUP the context must be an ActivityCallConfirm
 * and target its ImageView; the query runs on the calling thread and the view update is posted to
 * the main thread. Any other kind treats target as an Exception.
 */
package tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.AppExecutors;
import app.dialogs.ToastTask;

import java.io.InputStream;

import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

/**
 * A step run on an executor; kind picks which: 6 looks the confirmation screen's number up in the
 * contacts (run on the disk executor) and shows the contact's name and photo on the main thread,
 * 7 shows a toast of an error's message (run on the main thread).
 */
public final class ImageLoadTask implements Runnable
{
	public final Context context;
	public final int kind;
	public final Object target;

	public ImageLoadTask( Context context, int kind, Object target )
	{
		this.context = context;
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run()
	{
		switch( kind )
		{
			case CONTACT_LOOKUP:
				lookupContact();
				break;
			// Every kind other than CONTACT_LOOKUP, ERROR_TOAST included, lands here; ToastTask
			// runs right on this thread rather than being posted.
			default:
				new ToastTask( Toast.LENGTH_LONG, context, ((Exception) target).getMessage() ).run();
				break;
		}
	}

	/**
	 * 連絡先から名前と写真を取得して表示する
	 */
	private void lookupContact()
	{
		final ActivityCallConfirm activity = (ActivityCallConfirm) context;
		final ImageView iconView = (ImageView) target;
		String name = null;
		Bitmap photo = null;
		try
		{
			ContentResolver resolver = activity.getContentResolver();
			// The number is encoded because it goes into the uri as a path segment.
			Uri uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode( activity.phoneNumber ) );
			Cursor cursor = resolver.query( uri, new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null );
			if( cursor != null )
			{
				try
				{
					// Only the first matching contact is used; with no match, name and photo stay
					// null.
					if( cursor.moveToFirst() )
					{
						long id = cursor.getLong( 0 );
						name = cursor.getString( 1 );
						InputStream in = ContactsContract.Contacts.openContactPhotoInputStream( resolver,
								ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, id ) );
						// A contact without a photo gives a null stream, so the icon keeps its
						// current image.
						if( in != null )
						{
							photo = BitmapFactory.decodeStream( in );
							in.close();
						}
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch( Exception e )
		{
			// A failed lookup is only logged; a name read before the failure is still shown.
			e.printStackTrace();
		}

		final String contactName = name;
		final Bitmap contactPhoto = photo;
		AppExecutors.ExecutorsHolder.instance.mainThread.execute( new Runnable()
		{
			@Override
			public void run()
			{
				// Only found values are applied, so the screen keeps its initial name and icon
				// when the lookup finds nothing.
				if( contactName != null )
				{
					activity.nameView.setText( contactName );
				}
				if( contactPhoto != null )
				{
					iconView.setImageBitmap( contactPhoto );
				}
			}
		} );
	}

	/** 種別：連絡先の名前と写真 */
	public static final int CONTACT_LOOKUP = 6;

	/** 種別：エラーのトースト */
	public static final int ERROR_TOAST = 7;
}
