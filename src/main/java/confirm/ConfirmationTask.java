package confirm;

import android.content.Context;

import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

/**
 * A step run later on the main looper; kind 4 shows the confirmation screen for the number
 * once the delay_time has passed.
 */
public final class ConfirmationTask implements Runnable
{
	public final Context context;
	public final int kind;
	public final String phoneNumber;

	public ConfirmationTask( Context context, int kind, String phoneNumber )
	{
		this.context = context;
		this.kind = kind;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void run()
	{
		ActivityCallConfirm.start( context, phoneNumber, false );
	}
}
