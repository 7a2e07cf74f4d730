package listener;

import android.view.View;

import app.dialogs.PrefixEditFragment;

/**
 * Positive (OK) button of the prefix edit dialog: sends the edited entry to the screen.
 * kind tells the uses apart; every kind sends the owner's result.
 */
public final class PositiveButtonClickListener implements View.OnClickListener
{
	public final int kind;
	public final PrefixEditFragment owner;

	public PositiveButtonClickListener( int kind, PrefixEditFragment owner )
	{
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick( View view )
	{
		owner.sendResult();
	}
}
