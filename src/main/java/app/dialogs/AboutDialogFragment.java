package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.AppExecutors;
import app.storage.DialogHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Objects;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public class AboutDialogFragment extends DialogFragment
{
	/**
	 * Host activity, assigned in onCreateDialog; it stays null until the dialog has been created.
	 */
	public FragmentActivity activity;

	@Override
	public final Dialog onCreateDialog( Bundle savedInstanceState )
	{
		activity = requireActivity();
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		Objects.requireNonNull( layoutInflater );
		View view = layoutInflater.inflate( R.layout.dialog_about, activity.findViewById( R.id.dialog_root ) );
		TextView tvName = view.findViewById( R.id.TV_NAME );
		TextView tvVer = view.findViewById( R.id.TV_VER );
		TextView tvCopyright = view.findViewById( R.id.TV_COPYRIGHT );
		TextView tvCheck = view.findViewById( R.id.TV_UPDATE_CHECK );
		tvCheck.getPaint().setUnderlineText( true );
		TextView tvDesc = view.findViewById( R.id.TV_DESCRIPTION );
		String subName = getString( R.string.app_name_sub );

		// With an empty sub-name the title is just app_name; otherwise it reads like 'Name (Sub)'.
		if( TextUtils.isEmpty( subName ) )
		{
			tvName.setText( getString( R.string.app_name ) );
		}
		else
		{
			tvName.setText( new StringBuilder( getString( R.string.app_name ) ).append( " (" ).append( subName ).append( ")" ) );
		}
		// app_copyright is a format string whose placeholder receives the current year from the
		// device calendar.
		tvCopyright.setText( String.format( getString( R.string.app_copyright ), Calendar.getInstance().get( Calendar.YEAR ) ) );

		// Version and description share one try, so a failure while reading the package info also
		// leaves the description unset; errors are only logged.
		try
		{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), PackageManager.GET_ACTIVITIES );
			tvVer.setText( new StringBuilder( "Ver " ).append( packageInfo.versionName ) );

			// 説明文を読み込む
			InputStream is = getResources().getAssets().open( "description.txt" );
			BufferedReader bufReader = new BufferedReader( new InputStreamReader( is ) );
			String line;
			StringBuilder description = new StringBuilder();
			while( (line = bufReader.readLine()) != null )
			{
				description.append( line ).append( "\n" );
			}
			// Drops the newline appended after the last line, so the text does not end with a
			// blank line.
			description.deleteCharAt( description.length() - 1 );
			bufReader.close();

			tvDesc.setText( description.toString() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		String[] urls = getResources().getStringArray( R.array.developer_values );
		// developer_values supplies the page addresses, and the cast requires the host to be an
		// ActivitySetting.
		view.findViewById( R.id.IB_ICON ).setOnClickListener( new DeveloperPageClickListener( (ActivitySetting)activity, urls ) );
		tvCheck.setOnClickListener( v -> checkForUpdate() );

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( activity, 0 );
		builder.setView( view );
		return builder.create();
	}

	public final void checkForUpdate()
	{
		FragmentManager fm = getParentFragmentManager();
		final String message = getString( R.string.msg_progress_update_check );
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString( "message", message );
		// A cancelable progress dialog lets the user leave while the background check is still
		// running.
		args.putBoolean( "cancelable", true );
		dialog.setArguments( args );
		DialogHelper.showDialog( fm, dialog, "DIALOG_PROGRESS", null, null );
		// 更新確認はバックグラウンドで行う
		AppExecutors.ExecutorsHolder.instance.networkIo.execute( new ScreenTask( ScreenTask.UPDATE_CHECK, this ) );
	}
}
