/*
 * Submits the exclusion-number dialog when the keyboard's Done action fires; it returns true for
 * every action, so the field's own default handling never runs.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener
{
	public final ExclusionNumberDialogFragment owner;

	public EditorActionListener( ExclusionNumberDialogFragment owner )
	{
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		if( actionId == EditorInfo.IME_ACTION_DONE )
		{
			owner.sendResult();
		}
		return true;
	}
}
