/*
 * Runs when the exclusion-number dialog appears. It posts a focus task to the input field and
 * replaces the button handlers: positive and neutral go to ContactPickClickListener kinds 0 and 1,
 * and negative goes to CancelClickListener.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
	public final ExclusionNumberDialogFragment owner;
	public final AlertDialog dialog;

	public DialogShowListener( ExclusionNumberDialogFragment owner, AlertDialog dialog )
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onShow( DialogInterface dialogInterface )
	{
		owner.valueField.post( new ScreenTask( ScreenTask.FOCUS_INPUT, owner ) );
		// Listeners set on the shown buttons replace the builder's handlers, so pressing them no
		// longer dismisses the dialog automatically.
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new ContactPickClickListener( owner, 0 ) );
		dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).setOnClickListener( new CancelClickListener( dialogInterface, 0 ) );
		dialog.getButton( DialogInterface.BUTTON_NEUTRAL ).setOnClickListener( new ContactPickClickListener( owner, 1 ) );
	}
}
