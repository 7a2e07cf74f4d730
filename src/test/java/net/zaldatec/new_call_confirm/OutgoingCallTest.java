/*
 * Sends ACTION_NEW_OUTGOING_CALL as an ordered broadcast whose initial result data is the number,
 * lets the receiver from the manifest handle it, and reads the result data back as the number that
 * would be dialed. dial waits on the pending result's future because the receiver finishes
 * asynchronously. It also asserts that an aborted broadcast always has null result data and a
 * passed one never does. Tests cover an exclusion number in international form, the one-shot call
 * flag with the confirmation screen and its delay, and a registered Bluetooth headset that passes
 * the call with a prefix.
 */
package net.zaldatec.new_call_confirm;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.zaldatec.new_call_confirm.service.ServicePhoneState;
import net.zaldatec.new_call_confirm.ui.ActivityCallConfirm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.core.AppDatabaseHelper;

import state.PreferencesWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * NEW_OUTGOING_CALL as Android sends it: an ordered broadcast whose result data is the number to dial.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // The receiver and StorageProvider come from the manifest; the state store starts afresh.
        AppDatabaseHelper.instance = null;
        // Committed synchronously, so the receiver sees the app as enabled on the first broadcast
        // of each test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_enabled", true).commit();
    }

    /** Sends the call and gives the number that would be dialed; null when the call is cancelled. */
    private String dial(String number) throws Exception {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // Initial code RESULT_OK and initial data set to the number match what the platform sends.
        // The receiver then replaces or clears that data.
        app.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, number, null);
        // Delivery of the broadcast runs on the main looper, so idling is what makes the
        // receiver's onReceive run.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first receiver registered for this action as the one whose pending result is
        // read.
        BroadcastReceiver receiver = shadowApp.getReceiversForIntent(intent).get(0);
        BroadcastReceiver.PendingResult result = shadowOf(receiver).getOriginalPendingResult();
        // After goAsync the headset check finishes the result on its own thread.
        shadowOf(result).getFuture().get(5, TimeUnit.SECONDS);
        // A broadcast can be aborted through the receiver or, after goAsync, through its pending
        // result, so either flag counts as cancelled.
        boolean aborted = shadowOf(receiver).isBroadcastAborted() || result.getAbortBroadcast();
        assertEquals(aborted, result.getResultData() == null);
        return result.getResultData();
    }

    private void assertStarted(Intent intent, Class<?> component, String number) {
        // Only the class name of the component is compared.
        assertEquals(component.getName(), intent.getComponent().getClassName());
        assertEquals(number, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void excludedNumberPassesInLocalForm() throws Exception {
        // The exclusion is stored hyphenated in local form. The +81 dial still matches and passes
        // as 09012345678.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("exclusion_number1", "090-1234-5678").commit();
        assertEquals("09012345678", dial("+819012345678"));
        // A call that passes starts ServicePhoneState with the rewritten number and opens no
        // confirmation screen.
        assertStarted(shadowApp.getNextStartedService(), ServicePhoneState.class, "09012345678");
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void callFlagPassesOnceThenCallsAreCancelledAndConfirmed() throws Exception {
        // This is the flag the confirmation screen sets before it dials, as assertDialed in
        // CallConfirmTest shows, so the next call passes untouched.
        new PreferencesWrapper(app).preferences.putBoolean("call", true);
        assertEquals("0312345678", dial("0312345678"));
        assertNull(shadowApp.getNextStartedActivity());
        // Passing the call uses the flag up, so it reads false afterwards.
        assertFalse(new PreferencesWrapper(app).preferences.getBoolean("call"));

        // Without the flag the call is cancelled and ActivityCallConfirm is started with the
        // number.
        assertNull(dial("0312345678"));
        assertStarted(shadowApp.getNextStartedActivity(), ActivityCallConfirm.class, "0312345678");

        // With delay_time 1500 the call is still cancelled at once, but the screen opens only
        // after the main looper has advanced 1500 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("delay_time", "1500").commit();
        assertNull(dial("0312345678"));
        assertNull(shadowApp.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertStarted(shadowApp.getNextStartedActivity(), ActivityCallConfirm.class, "0312345678");
    }

    @Test
    public void registeredHeadsetPassesWithPrefix() throws Exception {
        // The headset check is on, with one registered device address, prefixes enabled,
        // headset_prefix on and slot 1 set to 0036.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("check_headset", true)
                .putStringSet("headset_device", Collections.singleton("00:11:22:33:44:55"))
                .putBoolean("is_enabled_prefix", true).putBoolean("headset_prefix", true)
                .putString("prefix_no1", "0036").putInt("prefix_mode1", 0).putInt("prefix_type1", 0)
                .commit();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Dynamic proxy for the HEADSET profile: equals compares by identity, and any other call,
        // such as the connected-device query, returns a list holding only the registered headset.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, (BluetoothProfile) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { BluetoothProfile.class },
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
                        : Collections.singletonList(headset)));
        // 0036 joined to 09012345678 gives 003609012345678. The call passes with the prefix
        // instead of being cancelled, and the service receives the prefixed number.
        assertEquals("003609012345678", dial("09012345678"));
        assertStarted(shadowApp.getNextStartedService(), ServicePhoneState.class, "003609012345678");
        assertNull(shadowApp.getNextStartedActivity());
    }
}
