package bind;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Binds the edit field of a number setting (delay, vibration and talk-timer times): digits only.
 * kind tells the settings apart; each one takes the same number entry.
 */
public final class EditTextBindListener implements EditTextPreference.OnBindEditTextListener
{
	public final int kind;

	public EditTextBindListener( int kind )
	{
		this.kind = kind;
	}

	@Override
	public final void onBindEditText( EditText editText )
	{
		editText.setInputType( InputType.TYPE_CLASS_NUMBER );
	}
}
