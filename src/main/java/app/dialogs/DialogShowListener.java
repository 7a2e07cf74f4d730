package app.dialogs;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
	public final ExclusionNumberDialogFragment owner;
	public final androidx.appcompat.app.d_2 dialog;

	public DialogShowListener( ExclusionNumberDialogFragment owner, androidx.appcompat.app.d_2 dialog )
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onShow( DialogInterface dialogInterface )
	{
		// Button listeners are set in onShow because the buttons exist only once the dialog is
		// shown; when set directly, taps do not auto-dismiss the dialog.
		owner.valueField.post( new androidx.activity.h_2( 15, owner ) );
		dialog.i( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new ContactPickClickListener( owner, 0 ) );
		dialog.i( DialogInterface.BUTTON_NEGATIVE ).setOnClickListener( new CancelClickListener( dialogInterface, 0 ) );
		dialog.i( DialogInterface.BUTTON_NEUTRAL ).setOnClickListener( new ContactPickClickListener( owner, 1 ) );
	}
}
