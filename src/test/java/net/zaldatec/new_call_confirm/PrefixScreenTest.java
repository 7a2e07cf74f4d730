/*
 * Drives ActivityPrefix under Robolectric. Before each test, five prefix slots named P1 to P5 with
 * numbers 001 to 005 are committed, the activity is set up, and its PrefixFragment is taken from
 * FL_SETTING. Tests click a slot to open PrefixEditFragment under the tag DIALOG_PREFIX, edit its
 * fields, and press dialog buttons or tap rows of list dialogs. The main looper is idled after
 * each step so posted work has run before the stored preferences and the preference titles and
 * summaries are checked. The last test follows the log-editor switch through a READ_CALL_LOG
 * request that is denied.
 */
package net.zaldatec.new_call_confirm;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.dialogs.PrefixEditFragment;

import net.zaldatec.new_call_confirm.ui.ActivityPrefix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The prefix screen, its edit dialog and the log-editor switch. */
@RunWith(RobolectricTestRunner.class)
public class PrefixScreenTest {

    /**
     * These are the default shared preferences the screen itself writes, read back directly to
     * check what it stored.
     */
    private SharedPreferences prefs;
    private ActivityPrefix activity;
    private ActivityPrefix.PrefixFragment fragment;

    @Before
    public void fivePrefixes() {
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor editor = prefs.edit();
        // Slots are 1-based; "00" + i gives "001" to "005".
        for (int i = 1; i <= 5; i++) {
            editor.putString("prefix_name" + i, "P" + i).putString("prefix_no" + i, "00" + i);
        }
        // Committed before the activity is built so the screen loads these five slots.
        editor.commit();
        activity = Robolectric.buildActivity(ActivityPrefix.class).setup().get();
        fragment = (ActivityPrefix.PrefixFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.FL_SETTING);
    }

    /**
     * Clicks the preference with key "prefix" + index. The idle is needed before the lookup
     * because the dialog fragment is only added once the looper runs. The result is null if no
     * dialog holds the tag.
     */
    private PrefixEditFragment open(int index) {
        fragment.findPreference("prefix" + index).performClick();
        idle();
        return (PrefixEditFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_PREFIX");
    }

    private static AlertDialog dialogOf(PrefixEditFragment edit) {
        return (AlertDialog) edit.getDialog();
    }

    /** Taps a row of the list dialog shown last. */
    private void choose(int row) {
        // Uses whichever dialog opened last, so this must be called right after the list dialog of
        // interest appears.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(row);
        idle();
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void editedPrefix2MovedDownIsStoredWithTheFiveInTheirNewOrder() {
        PrefixEditFragment edit = open(2);
        edit.prefixNameField.setText("Work");
        // The surrounding spaces are deliberate: the stored number is expected to be trimmed to
        // "0088".
        edit.prefixNoField.setText(" 0088 ");
        // The neutral button opens a list dialog. Row 1 of it moves the slot down.
        dialogOf(edit).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        choose(1); // down

        // Moving slot 2 down one place swaps it with slot 3: P3 and 003 move up to slot 2, and the
        // edited Work and 0088 take slot 3. Each summary shows the slot's number.
        String[] names = {"P1", "P3", "Work", "P4", "P5"};
        String[] numbers = {"001", "003", "0088", "004", "005"};
        for (int i = 1; i <= 5; i++) {
            assertEquals(names[i - 1], prefs.getString("prefix_name" + i, null));
            assertEquals(numbers[i - 1], prefs.getString("prefix_no" + i, null));
            assertEquals(numbers[i - 1], fragment.findPreference("prefix" + i).getSummary().toString());
        }
        assertEquals("Work", fragment.findPreference("prefix3").getTitle().toString());
    }

    @Test
    public void modeOtherThanZeroSavesAnEmptyNumberAndTheModesName() {
        PrefixEditFragment edit = open(4);
        // Tapping the mode row opens the mode list. Picking row 1 must hide the number field.
        dialogOf(edit).findViewById(R.id.LL_PREFIX_MODE).performClick();
        idle();
        choose(1);
        assertEquals(View.GONE, edit.prefixNoField.getVisibility());
        dialogOf(edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The saved name is replaced by the second entry of arr_prefix_mode, and the number is
        // saved as empty.
        String lineOut = activity.getResources().getStringArray(R.array.arr_prefix_mode)[1];
        assertEquals(1, prefs.getInt("prefix_mode4", 0));
        assertEquals("", prefs.getString("prefix_no4", null));
        assertEquals(lineOut, prefs.getString("prefix_name4", null));
        assertEquals(lineOut, fragment.findPreference("prefix4").getTitle().toString());
    }

    @Test
    public void logEditorSwitchGoesOffWhenThePermissionIsDenied() {
        // Checking the switch starts a permission request rather than enabling the feature at
        // once.
        fragment.logEditorSwitch.setChecked(true);
        idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALL_LOG, request.requestedPermissions[0]);
        // Both grant results are denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();

        assertFalse(fragment.logEditorSwitch.isChecked());
        // The default of true means a missing key would fail this check, so false must actually
        // have been stored.
        assertFalse(prefs.getBoolean("log_editor", true));
        assertEquals(activity.getString(R.string.msg_error_permission), ShadowToast.getTextOfLatestToast());
        // Android won't ask again (no rationale), so the app's settings open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
    }
}
