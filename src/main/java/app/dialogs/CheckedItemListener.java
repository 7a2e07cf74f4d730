/*
 * Copies each multi-choice toggle into the shared checked array at the clicked index, so the
 * caller can read the whole selection afterwards.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener
{
	public final boolean[] checked;

	public CheckedItemListener( boolean[] checked )
	{
		this.checked = checked;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which, boolean isChecked )
	{
		checked[which] = isChecked;
	}
}
