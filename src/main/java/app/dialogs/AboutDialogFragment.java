package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.core.AppExecutors;
import app.storage.DialogHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Objects;

import net.zaldatec.new_call_confirm.R;

public class AboutDialogFragment extends androidx.fragment.app.m_2
{
	public androidx.fragment.app.t_2 activity;

	@Override
	public final Dialog a0( Bundle savedInstanceState )
	{
		activity = S();
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		Objects.requireNonNull( layoutInflater );
		View view = layoutInflater.inflate( R.layout.dialog_about, (ViewGroup) activity.findViewById( R.id.dialog_root ) );
		TextView tvName = view.findViewById( R.id.TV_NAME );
		TextView tvVer = view.findViewById( R.id.TV_VER );
		TextView tvCopyright = view.findViewById( R.id.TV_COPYRIGHT );
		TextView tvCheck = view.findViewById( R.id.TV_UPDATE_CHECK );
		tvCheck.getPaint().setUnderlineText( true );
		TextView tvDesc = view.findViewById( R.id.TV_DESCRIPTION );
		String subName = t( R.string.app_name_sub );

		// An empty app_name_sub shows only the name; otherwise it reads, for example, "Name
		// (Sub)".
		if( TextUtils.isEmpty( subName ) )
		{
			tvName.setText( t( R.string.app_name ) );
		}
		else
		{
			tvName.setText( new StringBuilder( t( R.string.app_name ) ).append( " (" ).append( subName ).append( ")" ) );
		}
		tvCopyright.setText( String.format( t( R.string.app_copyright ), Calendar.getInstance().get( Calendar.YEAR ) ) );

		try
		{
			// The version lookup and the description share one try block, so a failure here also
			// skips the description; errors are only logged.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), PackageManager.GET_ACTIVITIES );
			tvVer.setText( new StringBuilder( "Ver " ).append( packageInfo.versionName ) );

			// 説明文を読み込む
			InputStream is = q().getAssets().open( "description.txt" );
			BufferedReader bufReader = new BufferedReader( new InputStreamReader( is ) );
			String line;
			StringBuilder description = new StringBuilder();
			while( (line = bufReader.readLine()) != null )
			{
				description.append( line ).append( "\n" );
			}
			// Removes the final "\n"; an empty file makes this throw, which is caught and logged,
			// and the description stays unset.
			description.deleteCharAt( description.length() - 1 );
			bufReader.close();

			tvDesc.setText( description.toString() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		view.findViewById( R.id.IB_ICON ).setOnClickListener( new x2.a_2( 3, this ) );
		tvCheck.setOnClickListener( v -> checkForUpdate() );

		n2.b_2 builder = new n2.b_2( activity, 0 );
		builder.a.r = view;
		return builder.a();
	}

	public final void checkForUpdate()
	{
		FragmentManager fm = o();
		final String message = t( R.string.msg_progress_update_check );
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString( "message", message );
		args.putBoolean( "cancelable", true );
		dialog.X( args );
		// The progress dialog is shown first; the check itself runs on the network executor, off
		// the main thread.
		DialogHelper.showDialog( fm, dialog, "DIALOG_PROGRESS", null, null );
		// 更新確認はバックグラウンドで行う
		AppExecutors.Holder.INSTANCE.networkIO.execute( new androidx.activity.h_2( 14, this ) );
	}
}
