/*
 * Exercises ActivitySetting under Robolectric. The static open helpers build and set up the
 * activity, then poll until FL_SETTING becomes visible, because the screen's setup finishes off
 * the main thread. settings and latestDialog fetch the SettingsFragment and the last dialog shown,
 * and UpdateCheckTest reuses these helpers. Tests cover the first screen state, the enable
 * switch's permission flow and service start, resetting three colours, the Bluetooth headset
 * picker, and the limited mode when the phone type is none.
 */
package net.zaldatec.new_call_confirm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zaldatec.new_call_confirm.service.ServicePhoneState;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** The settings screen: its setup, the enable switch, the colour reset, the headset picker, the limited mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These are the seven permissions the enable switch asks for together. The denial test expects
     * a request of this length and denies index 3, CALL_PHONE.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read directly so tests can check what the screen stored.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the screen as the launcher would and waits for its disk-executor setup to finish. */
    static ActivitySetting open() throws InterruptedException {
        return open(Robolectric.buildActivity(ActivitySetting.class));
    }

    /**
     * Taking a controller lets a test change system services on its activity before setup runs, as
     * the limited-mode test does.
     */
    static ActivitySetting open(ActivityController<ActivitySetting> controller) throws InterruptedException {
        ActivitySetting activity = controller.setup().get();
        // Polls up to 100 times at 20 ms each, about two seconds. The sleep lets the background
        // work advance, and idle runs whatever it posted to the main thread. If the view never
        // becomes visible, the activity is still returned and the caller's assertions fail
        // instead.
        for (int i = 0; i < 100 && activity.findViewById(R.id.FL_SETTING).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
        // One more idle runs anything posted together with the final visibility change.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    static ActivitySetting.SettingsFragment settings(ActivitySetting activity) {
        // The cast throws if FL_SETTING holds some other fragment.
        return (ActivitySetting.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.FL_SETTING);
    }

    static AlertDialog latestDialog() {
        // Returns null when no dialog has been shown, since a null reference casts without error.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensThroughItsSetupAndShowsTheSettings() throws Exception {
        ActivitySetting activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.PB_MAIN).getVisibility());
        ActivitySetting.SettingsFragment fragment = settings(activity);
        assertNotNull(fragment.getListView());
        // With empty preferences, the exclusion summary is str_empty and the prefix summary is
        // str_disable.
        assertEquals(app.getString(R.string.str_empty), fragment.exclusionPref.getSummary().toString());
        assertEquals(app.getString(R.string.str_disable), fragment.prefixPref.getSummary().toString());
        assertFalse(activity.isFinishing());
        // A normal start shows no dialog, unlike the limited mode below.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void enableSwitchStartsTheServiceWhenGrantedAndTurnsOffOnDenial() throws Exception {
        // Everything is granted before opening, so turning the switch on needs no request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivitySetting.SettingsFragment fragment = settings(open());
        // With all permissions held, checking the switch starts ServicePhoneState right away and
        // stores is_enabled as true.
        fragment.enabledPref.setChecked(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServicePhoneState.class.getName(), started.getComponent().getClassName());
        assertTrue(prefs.getBoolean("is_enabled", false));

        // Turned off first so the next setChecked(true) is a change again.
        fragment.enabledPref.setChecked(false);
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        fragment.enabledPref.setChecked(true);
        ShadowActivity.PermissionsRequest request = shadowOf(fragment.activity).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        // A new int array holds zeros, and zero is PERMISSION_GRANTED, so only index 3
        // (CALL_PHONE) is denied.
        int[] results = new int[PERMISSIONS.length];
        results[3] = PackageManager.PERMISSION_DENIED;
        fragment.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // A single denial is enough to uncheck the switch, store false and show the toast.
        assertFalse(fragment.enabledPref.isChecked());
        assertFalse(prefs.getBoolean("is_enabled", true));
        assertEquals(app.getString(R.string.msg_error_permission), ShadowToast.getTextOfLatestToast());
        // Android won't ask again (no rationale), so the app's settings page opens
        Intent next = shadowOf(fragment.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    @Test
    public void colourResetRestoresTheThreeDefaults() throws Exception {
        ActivitySetting.SettingsFragment fragment = settings(open());
        // Values other than the defaults are saved so the reset has something to change.
        fragment.backColorPref.saveValue(1);
        fragment.textColorPref.saveValue(2);
        fragment.buttonColorPref.saveValue(3);
        // The click opens a confirmation. Its positive button performs the reset, and the idle
        // runs the work that button posts.
        fragment.defaultColorPref.performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(fragment.activity.getMainLooper()).idle();
        assertEquals(app.getResources().getInteger(R.integer.default_backcolor), prefs.getInt("backcolor", 0));
        assertEquals(app.getResources().getInteger(R.integer.default_textcolor), prefs.getInt("textcolor", 0));
        assertEquals(app.getResources().getInteger(R.integer.default_buttoncolor), prefs.getInt("buttoncolor", 0));
    }

    @Test
    public void headsetPickerSavesTheTickedAddresses() throws Exception {
        // Only the first device is saved beforehand, so toggling every row swaps which one is
        // ticked.
        BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(first).setName("Car");
        shadowOf(second).setName("Earphones");
        // as Android does from 12, reading a paired device needs the Bluetooth permission
        shadowOf(first).setShouldThrowSecurityExceptions(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(first, second)));
        prefs.edit().putStringSet("headset_device", new HashSet<>(Arrays.asList(first.getAddress()))).commit();
        ActivitySetting.SettingsFragment fragment = settings(open());

        // Without the Bluetooth permission it is asked for, and no list opens.
        fragment.headsetPref.performClick();
        // Only BLUETOOTH_CONNECT is requested here, not the enable switch's full set.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(fragment.activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        fragment.headsetPref.performClick();
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        for (int i = 0; i < list.getCount(); i++) {
            // untick the saved one, tick the other
            list.performItemClick(null, i, i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(fragment.activity.getMainLooper()).idle();
        // After both rows are toggled, only the second device's address remains.
        assertEquals(new HashSet<>(Arrays.asList(second.getAddress())), prefs.getStringSet("headset_device", null));
        // The summary is the count of saved devices followed by str_many, here "1" + str_many.
        assertEquals("1" + app.getString(R.string.str_many), fragment.headsetPref.getSummary().toString());
    }

    @Test
    public void limitedModeTurnsTheSwitchOffAndShowsTheNotice() throws Exception {
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class);
        // The phone type is set on the controller's activity before setup so the startup check
        // sees it. is_enabled is committed as true so the test can see it turned off.
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        prefs.edit().putBoolean("is_enabled", true).commit();
        open(controller);
        assertFalse(prefs.getBoolean("is_enabled", true));
        AlertDialog notice = latestDialog();
        assertTrue(notice.isShowing());
        // The notice has the str_notice title, a non-empty message, and a neutral button labelled
        // with the first entry of developer_entries.
        String text = ((TextView) notice.findViewById(android.R.id.message)).getText().toString();
        assertEquals(app.getString(R.string.str_notice), ((TextView) notice.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(text, text.length() > 0);
        assertEquals(app.getResources().getStringArray(R.array.developer_entries)[0],
                notice.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
