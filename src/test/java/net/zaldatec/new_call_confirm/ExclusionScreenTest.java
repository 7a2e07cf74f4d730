/*
 * Exercises the exclusion-number list screen and its number dialog under Robolectric. openDialog
 * builds ActivityExclusionNumber for a prefs_type extra, clicks the third row, idles the main
 * looper so the dialog fragment is committed, and returns the dialog by its tag. One test types a
 * value and confirms it, then checks which preference key received it and what the row shows. The
 * other presses the neutral button, answers the resulting contact-pick request with a contact URI,
 * and checks the number that lands in the field, with the nested Contacts provider answering the
 * lookups.
 */
package net.zaldatec.new_call_confirm;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.dialogs.ExclusionNumberDialogFragment;

import net.zaldatec.new_call_confirm.ui.ActivityExclusionNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exclusion-number list screen and its number dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExclusionScreenTest {

    /**
     * Set by openDialog and read afterwards, so the tests can reach the shadow activity and the
     * preference rows.
     */
    private ActivityExclusionNumber activity;
    private ActivityExclusionNumber.ExclusionNumberFragment fragment;

    /** Opens the list of the given type and taps entry 3, which opens the number dialog. */
    private ExclusionNumberDialogFragment openDialog(int prefsType) {
        Intent intent = new Intent().putExtra("prefs_type", prefsType);
        activity = Robolectric.buildActivity(ActivityExclusionNumber.class, intent).setup().get();
        // The preference fragment is hosted in the FL_SETTING container.
        fragment = (ActivityExclusionNumber.ExclusionNumberFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.FL_SETTING);
        // The row key is the same for every prefs_type. As the first test shows, the type changes
        // only the key the value is saved under.
        fragment.findPreference("exclusion_number3").performClick();
        // DialogFragment.show commits through a queued transaction, so before this idle the tag
        // lookup that follows would find nothing.
        shadowOf(activity.getMainLooper()).idle();
        return (ExclusionNumberDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DIALOG_PHONE");
    }

    @Test
    public void typedNumberIsSavedUnderTheListsOwnKeyAndShown() {
        // With type 1, row exclusion_number3 saves to exclusion_number_talk_timer3, and the row's
        // own key stays absent.
        ExclusionNumberDialogFragment dialog = openDialog(1);
        // The shown dialog focuses the field and brings up the keyboard.
        assertTrue(dialog.valueField.hasFocus());
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // The surrounding spaces are trimmed before saving, so the stored value is 0311112222.
        dialog.valueField.setText(" 0311112222 ");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("0311112222", prefs.getString("exclusion_number_talk_timer3", null));
        assertFalse(prefs.contains("exclusion_number3"));
        Preference row = fragment.findPreference("exclusion_number3");
        // The row's summary shows the saved value as soon as the positive button is pressed.
        assertEquals("0311112222", row.getSummary().toString());
    }

    @Test
    public void pickedContactWithOneNumberFillsTheField() {
        // Registering under the contacts authority sends every contacts query from the screen to
        // the Contacts class below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ExclusionNumberDialogFragment dialog = openDialog(0);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // The neutral button starts an ACTION_PICK for a result. The test then returns a contact
        // URI with id 7 as the chosen contact.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);

        // The contact has a single number, so it goes straight into the field in the hyphenated
        // form the provider returns.
        assertEquals("090-1234-5678", dialog.valueField.getText().toString());
    }

    /** The contacts provider: contact 7 "Taro" with one mobile number. */
    public static class Contacts extends ContentProvider {
        /**
         * The phone-data URI gets one row of type, a null label and the number. Any other URI gets
         * id 7 and a name. MatrixCursor.addRow needs exactly one value per projected column, so
         * the screen must ask for three columns on the phone URI and two on any other.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, "090-1234-5678"});
            } else {
                cursor.addRow(new Object[]{7, "Taro"});
            }
            return cursor;
        }

        /**
         * The write methods change nothing and return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
