package app.dialogs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import app.core.AppExecutors;

import net.zaldatec.new_call_confirm.R;

import util.PhoneNumberUtils;

/**
 * A step that a screen runs later, on an executor or a view's queue; kind picks which:
 * {@link #UPDATE_CHECK} the About dialog's update check, {@link #FOCUS_INPUT} focusing a number
 * field and showing the keyboard.
 */
public final class ScreenTask implements Runnable
{
	public final int kind;
	public final Object target;

	public ScreenTask( int kind, Object target )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run()
	{
		switch( kind )
		{
			case UPDATE_CHECK:
				checkForUpdate( (AboutDialogFragment)target );
				break;
			default:
			{
				// 入力欄にフォーカスを当て、ソフトキーボードを表示する
				final EditText valueField = ( (ExclusionNumberDialogFragment)target ).valueField;
				valueField.requestFocus();
				final InputMethodManager im = (InputMethodManager)valueField.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
				if( im != null )
					im.showSoftInput( valueField, InputMethodManager.SHOW_IMPLICIT );
				break;
			}
		}
	}

	/**
	 * 更新を確認する (on the network executor): fetches the apk, then, on the main thread, closes
	 * the progress dialog and offers to install it when its version code is above the installed
	 * one, or says why not.
	 */
	private static void checkForUpdate( AboutDialogFragment fragment )
	{
		FragmentActivity activity = fragment.activity;
		File file = null;
		int message;
		try
		{
			file = PhoneNumberUtils.downloadApk( activity );
			PackageManager pm = activity.getPackageManager();
			PackageInfo newer = pm.getPackageArchiveInfo( file.getPath(), 0 );
			PackageInfo current = pm.getPackageInfo( activity.getPackageName(), 0 );
			if( newer == null )
				message = R.string.msg_update_failed;
			else if( newer.versionCode > current.versionCode )
				message = R.string.msg_update_available;
			else
				message = R.string.msg_update_latest;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			message = R.string.msg_update_failed;
		}
		final File apk = file;
		final int result = message;
		AppExecutors.ExecutorsHolder.instance.mainThread.execute( () -> {
			Fragment progress = activity.getSupportFragmentManager().findFragmentByTag( "DIALOG_PROGRESS" );
			if( progress instanceof DialogFragment )
				( (DialogFragment)progress ).dismissAllowingStateLoss();
			if( result == R.string.msg_update_available )
			{
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );
				builder.setMessage( result );
				builder.setNegativeButton( android.R.string.cancel, null );
				builder.setPositiveButton( android.R.string.ok, new ChoiceClickListener( fragment, 1, apk ) );
				builder.show();
			}
			else
			{
				Toast.makeText( activity, result, Toast.LENGTH_SHORT ).show();
			}
		} );
	}

	/** 種別：アップデート確認 */
	public static final int UPDATE_CHECK = 14;

	/** 種別：入力欄にフォーカス */
	public static final int FOCUS_INPUT = 15;
}
