package app.storage;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shows dialogs under a tag; the dialog sends its result under the same tag.
 */
public final class DialogHelper
{
	/**
	 * Registers the listener for the tag on the manager when one is given, then shows the dialog
	 * under that tag.
	 */
	public static void showDialog( FragmentManager manager, DialogFragment dialog, String tag,
			LifecycleOwner owner, FragmentResultListener listener )
	{
		if( listener != null )
		{
			manager.setFragmentResultListener( tag, owner, listener );
		}
		dialog.show( manager, tag );
	}
}
