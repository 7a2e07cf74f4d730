/*
 * Finishes settings startup once the mode and any error are known. It hides the progress bar,
 * shows the settings container with a new SettingsFragment, and then branches. A non-empty error
 * is shown as a toast and the activity closes. A mode below MODE_APP turns the is_enabled
 * preference off and shows a notice built from the info.txt asset, whose buttons lead to developer
 * pages and whose cancel closes the activity.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class SettingsSetupTask implements Runnable
{
	public final ActivitySetting activity;
	public final String error;
	public final int mode;

	/**
	 * コンストラクタ
	 *
	 * @param activity 呼び出し元のアクティビティ
	 * @param error    エラーメッセージ
	 * @param mode     アプリのモード
	 */
	public SettingsSetupTask( ActivitySetting activity, String error, int mode )
	{
		this.activity = activity;
		this.error = error;
		this.mode = mode;
	}

	@Override
	public final void run()
	{
		activity.findViewById( R.id.PB_MAIN ).setVisibility( View.GONE );
		activity.findViewById( R.id.FL_SETTING ).setVisibility( View.VISIBLE );
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in FL_SETTING, so settings screens do not pile up.
		fragmentTransaction.replace( R.id.FL_SETTING, new ActivitySetting.SettingsFragment() );
		fragmentTransaction.commit();
		if( !TextUtils.isEmpty( error ) )
		{
			// The toast uses the application context, which stays valid after the activity
			// finishes on the next line.
			Toast.makeText( activity.getApplicationContext(), error, Toast.LENGTH_SHORT ).show();
			activity.finish();
		}
		else if( mode < MODE_APP )
		{
			// 機能を無効にする
			Context ctx = activity.getApplicationContext();
			// Opens the default shared preferences file by name, which is the same file
			// PreferenceManager's default preferences use.
			SharedPreferences prefs = ctx.getSharedPreferences( android.preference.PreferenceManager.getDefaultSharedPreferencesName( ctx ), Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean( "is_enabled", false );
			editor.apply();

			try
			{
				// お知らせを読み込む
				InputStream is = activity.getResources().getAssets().open( "info.txt" );
				BufferedReader bufReader = new BufferedReader( new InputStreamReader( is ) );
				StringBuilder info = new StringBuilder();
				String line;
				while( (line = bufReader.readLine()) != null )
				{
					// Lines are joined with <br/> because the message is rendered as HTML; 'a' and
					// 'b' become 'a<br/>b<br/>'.
					info.append( line ).append( "<br/>" );
				}
				bufReader.close();

				String[] entries = activity.getResources().getStringArray( R.array.developer_entries );
				String[] urls = activity.getResources().getStringArray( R.array.developer_values );

				MaterialAlertDialogBuilder dlgBuilder = new MaterialAlertDialogBuilder( activity, 0 );
				dlgBuilder.setTitle( R.string.str_notice );
				String html = info.toString();
				// HtmlCompat is used on Android N and later, and the older Html.fromHtml below
				// that.
				dlgBuilder.setMessage( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? HtmlCompat.fromHtml( html, HtmlCompat.FROM_HTML_MODE_LEGACY ) : Html.fromHtml( html ) );
				dlgBuilder.setNeutralButton( entries[0], null );
				dlgBuilder.setPositiveButton( entries[1], null );
				dlgBuilder.setOnCancelListener( new SettingsCancelListener( activity ) );

				AlertDialog infoDialog = dlgBuilder.create();
				// A touch outside cannot close the notice, so only cancelling it, which finishes
				// the activity, or its buttons take the user away.
				infoDialog.setCanceledOnTouchOutside( false );
				infoDialog.show();
				// getButton returns the buttons only after show, and listeners set here keep the
				// presses from dismissing the notice.
				infoDialog.getButton( DialogInterface.BUTTON_NEUTRAL ).setOnClickListener( new DeveloperPageClickListener( activity, urls ) );
				infoDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new MoveModeClickListener( activity, 0, urls ) );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	/** お知らせを表示するモードの上限 */
	public static final int MODE_APP = 2;
}
