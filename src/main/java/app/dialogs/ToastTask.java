/*
 * Keeps a context, a message and a duration, and shows them as a toast when run, so a toast can be
 * queued as a Runnable for whatever handler or executor runs it on the main thread.
 */
package app.dialogs;

import android.content.Context;
import android.widget.Toast;

public final class ToastTask implements Runnable
{
	public final Context context;
	public final String message;
	public final int duration;

	/**
	 * コンストラクタ
	 *
	 * @param duration Toastの長さ
	 * @param context  コンテキスト
	 * @param message  トーストに表示するメッセージ
	 */
	public ToastTask( int duration, Context context, String message )
	{
		this.context = context;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public final void run()
	{
		Toast.makeText( context, message, duration ).show();
	}
}
