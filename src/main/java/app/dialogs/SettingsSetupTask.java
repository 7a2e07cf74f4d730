package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.c0_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

/**
 * Runs after the mode check: it swaps the progress bar for the settings fragment, then handles an
 * error or a limited mode.
 */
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
		c0_2 fragmentManager = activity.p();
		androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2( fragmentManager );
		fragmentTransaction.d( R.id.FL_SETTING, new ActivitySetting.SettingsFragment() );
		fragmentTransaction.f();
		// A non-empty error shows a toast and closes the settings screen; the mode is then not
		// checked.
		if( !TextUtils.isEmpty( error ) )
		{
			Toast.makeText( activity.getApplicationContext(), error, Toast.LENGTH_SHORT ).show();
			activity.finish();
		}
		else if( mode < MODE_APP )
		{
			// 機能を無効にする
			Context ctx = activity.getApplicationContext();
			SharedPreferences prefs = ctx.getSharedPreferences( androidx.preference.f_2.a( ctx ), 0 );
			SharedPreferences.Editor editor = prefs.edit();
			// is_enabled is forced to false before the notice is read, so it stays off even if
			// reading fails.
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
					// Lines are joined with <br/> because the notice text is rendered as HTML.
					info.append( line ).append( "<br/>" );
				}
				bufReader.close();

				String[] entries = activity.getResources().getStringArray( R.array.developer_entries );
				String[] urls = activity.getResources().getStringArray( R.array.developer_values );

				n2.b_2 dlgBuilder = new n2.b_2( activity, 0 );
				dlgBuilder.l( R.string.str_notice );
				String html = info.toString();
				dlgBuilder.a.f = Build.VERSION.SDK_INT >= 24 ? h0.b_2.a( html, 0 ) : Html.fromHtml( html );
				dlgBuilder.a.k = entries[0];
				dlgBuilder.a.l = null;
				dlgBuilder.j( entries[1] );
				dlgBuilder.a.m = new SettingsCancelListener( activity );

				androidx.appcompat.app.d_2 infoDialog = dlgBuilder.a();
				infoDialog.setCanceledOnTouchOutside( false );
				infoDialog.show();
				// Listeners are attached after show(), because the buttons exist only then; when
				// set on the buttons directly, a tap does not dismiss the dialog.
				infoDialog.i( DialogInterface.BUTTON_NEUTRAL ).setOnClickListener( new HeadsetDeviceClickListener( activity, urls ) );
				infoDialog.i( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new MoveModeClickListener( activity, 0, urls ) );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	/** お知らせを表示するモードの上限 */
	private static final int MODE_APP = 2;
}
