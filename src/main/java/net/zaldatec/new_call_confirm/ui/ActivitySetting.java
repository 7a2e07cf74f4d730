/*
 * Runs the settings screen for a call-confirmation feature. The activity shows a progress bar,
 * hides the settings frame and passes loading to a background task on first creation, and its
 * options menu opens dialogs or outside pages. The nested preference fragment links each row to
 * one shared kind of click listener and refreshes summaries when it resumes. It reacts to
 * stored-preference changes only while resumed, because the listener is added in onResume and
 * removed in onPause. Turning the service on leads to requestMissingPermissions, and the headset
 * row builds a multi-choice dialog from paired Bluetooth devices.
 */
package net.zaldatec.new_call_confirm.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.internal.view.SupportMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import java.util.ArrayList;
import java.util.HashSet;

import app.core.AppExecutors;
import app.core.AppPreferences;
import app.dialogs.AboutDialogFragment;
import app.dialogs.ChoiceClickListener;
import app.dialogs.CheckedItemListener;
import app.dialogs.HeadsetSaveClickListener;
import app.dialogs.ResetColorClickListener;
import app.dialogs.SettingsLoadTask;
import app.input.ResultHandler;
import app.preference.PreferenceStore;
import app.storage.DialogHelper;

import bind.EditTextBindListener;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.service.ServicePhoneState;

import state.PreferencesWrapper;

import util.NotificationHelper;
import util.PhoneNumberUtils;

/**
 * The activity only sets up the views and menu. The preference fragment does the settings work,
 * and the first-run load is handed to SettingsLoadTask, which is given this activity.
 */
public class ActivitySetting extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // When the activity is recreated with saved state, this block is skipped, so no second
        // load task is queued.
        if (savedInstanceState == null) {
            findViewById(R.id.PB_MAIN).setVisibility(View.VISIBLE);
            findViewById(R.id.FL_SETTING).setVisibility(View.GONE);
            // The task runs on the disk I/O executor, off the main thread.
            AppExecutors.ExecutorsHolder.instance.diskIo.execute(new SettingsLoadTask(this));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // No up arrow is shown. Leaving the screen goes through onBackPressed and finish
            // instead.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // A SupportMenu takes dividers on any API level. A framework menu gets them only from P,
        // so below P with a plain Menu there are no group dividers.
        if (menu instanceof SupportMenu) {
            SupportMenu iconMenu = (SupportMenu) menu;
            iconMenu.setGroupDividerEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MenuCompat.setGroupDividerEnabled(menu, true);
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.M_ABOUT) {
            FragmentManager manager = getSupportFragmentManager();
            AboutDialogFragment fragment = new AboutDialogFragment();
            fragment.setArguments(new Bundle());
            // The tag names the dialog in the fragment manager. The two trailing arguments are
            // passed as null.
            DialogHelper.showDialog(manager, fragment, "DIALOG_ABOUT", null, null);
            return true;
        } else if (itemId == R.id.M_DEVELOPER) {
            // This kind value and developerValues go to the listener. setItems reports the tapped
            // row's index to that listener, while textEntries only supply the visible labels.
            final int developerPageKind = 0;
            final String[] textEntries = getResources().getStringArray(R.array.developer_entries);
            final String[] developerValues = getResources().getStringArray(R.array.developer_values);
            MaterialAlertDialogBuilder builder =
                    new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme_Monospace);
            builder.setTitle(R.string.menu_developer);
            builder.setNegativeButton(android.R.string.cancel, null);
            ChoiceClickListener listener = new ChoiceClickListener(this, developerPageKind, developerValues);
            builder.setItems(textEntries, listener);
            builder.show();
            return true;
        } else if (itemId == R.id.M_FOLLOW) {
            try {
                // The profile address comes from a format string with one placeholder. If no app
                // can open it, the exception is caught and printed, and the menu item still counts
                // as handled.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getString(R.string.url_twitter_profile), "sample_dev")));
                // NEW_TASK with CLEAR_TASK opens the viewer in its own task and clears that task
                // first, so the viewer does not stack on this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (itemId == R.id.M_PRIVACY) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (itemId == R.id.M_GUIDE) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_guide)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Any id not matched above falls back to the default menu handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The zero transition must follow super.finish() so that closing this screen runs without
        // animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finish so it also skips the closing animation.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen is shown without a transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Fields are assigned in onCreatePreferences, which runs before onResume. onResume and the
     * click listener use them without null checks, so that order must hold.
     */
    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Reads stored settings, with defaults, for summaries and checks.
         */
        public AppPreferences prefHelper;
        public FragmentActivity activity;
        /**
         * Registered in onCreatePreferences, during fragment creation, and launched only from
         * requestMissingPermissions when isInit is false.
         */
        public ActivityResultLauncher<String[]> permissionLauncher;
        public SwitchPreferenceCompat enabledPref;
        public Preference overlayPref;
        public ColorPreferenceCompat backColorPref;
        public ColorPreferenceCompat textColorPref;
        public ColorPreferenceCompat buttonColorPref;
        public Preference defaultColorPref;
        public EditTextPreference delayTimePref;
        public Preference previewPref;
        public Preference channelPhoneStatePref;
        public Preference logEditorPref;
        public EditTextPreference vibrateStrPref;
        public EditTextPreference vibrateEndPref;
        public Preference headsetPref;
        public Preference exclusionPref;
        public Preference prefixPref;
        public Preference talkTimerPref;

        @Override
        public void onPause() {
            super.onPause();
            // This removes the listener added in onResume().
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checked on every resume, so the icon and summary update after the user comes
                // back from the system overlay page opened by the overlay row.
                if (Settings.canDrawOverlays(activity)) {
                    overlayPref.setIcon(R.mipmap.ic_granted);
                    overlayPref.setSummary(overlayPref.getContext().getString(R.string.pref_can_draw_overlays_summary));
                } else {
                    overlayPref.setIcon(R.mipmap.ic_denied);
                    // When the permission is missing, the allow prompt is added as a second line
                    // under the normal summary.
                    overlayPref.setSummary(getString(R.string.pref_can_draw_overlays_summary) + "\n" + getString(R.string.str_allow));
                }
            }
            // The summary is built by describeCount with 0, the same value the exclusion row
            // passes when it launches its screen.
            exclusionPref.setSummary(PhoneNumberUtils.describeCount(activity, 0));
            // The prefix and talk-timer flags both default to false. They are changed in the
            // screens their rows open, so they are refreshed here when the user returns.
            prefixPref.setSummary(prefHelper.getBoolean("is_enabled_prefix", false) ? getString(R.string.str_enable) : getString(R.string.str_disable));
            talkTimerPref.setSummary(prefHelper.getBoolean("is_enabled_talk_timer", false) ? getString(R.string.str_enable) : getString(R.string.str_disable));
            // This registration pairs with the removal in onPause(), so change callbacks arrive only
            // between the two.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML must be inflated first, because every findPreference below depends on it.
            setPreferencesFromResource(R.xml.pref_setting, rootKey);
            activity = requireActivity();
            prefHelper = new AppPreferences(activity);

            enabledPref = findPreference("is_enabled");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Preference category = findPreference("category_service");
                // hide the category and let the adapter refresh
                category.setVisible(false);
            }

            overlayPref = findPreference("can_draw_overlays");
            // Each row gets its own PreferenceClickListener. The listener picks its action by
            // comparing the clicked preference with these fields, so each field must be set before
            // the user can tap.
            overlayPref.setOnPreferenceClickListener(new PreferenceClickListener());

            backColorPref = findPreference("backcolor");
            textColorPref = findPreference("textcolor");
            buttonColorPref = findPreference("buttoncolor");
            defaultColorPref = findPreference("default_color");
            defaultColorPref.setOnPreferenceClickListener(new PreferenceClickListener());

            delayTimePref = findPreference("delay_time");
            delayTimePref.setOnBindEditTextListener(new EditTextBindListener(1));
            // Only the initial summary is set here. Later edits refresh it through the delay_time
            // case in onSharedPreferenceChanged.
            updateDelayTimeSummary();

            previewPref = findPreference("preview");
            previewPref.setOnPreferenceClickListener(new PreferenceClickListener());

            // Notification channels exist only from O, so below O the channel category is hidden.
            // The rows inside are still found and given listeners below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Preference category = findPreference("category_channel");
                // hide the category and let the adapter refresh
                category.setVisible(false);
            }
            channelPhoneStatePref = findPreference("channel_service_phone_state");
            channelPhoneStatePref.setOnPreferenceClickListener(new PreferenceClickListener());
            logEditorPref = findPreference("channel_service_log_editor");
            logEditorPref.setOnPreferenceClickListener(new PreferenceClickListener());

            vibrateStrPref = findPreference("vibrate_str");
            vibrateStrPref.setOnBindEditTextListener(new EditTextBindListener(1));
            updateVibrateStrSummary();
            vibrateEndPref = findPreference("vibrate_end");
            vibrateEndPref.setOnBindEditTextListener(new EditTextBindListener(2));
            // Both vibration summaries are set once here and refreshed by their own cases in
            // onSharedPreferenceChanged.
            updateVibrateEndSummary();

            headsetPref = findPreference("headset_device");
            headsetPref.setOnPreferenceClickListener(new PreferenceClickListener());
            updateHeadsetSummary();
            exclusionPref = findPreference("exclusion_number");
            exclusionPref.setOnPreferenceClickListener(new PreferenceClickListener());
            prefixPref = findPreference("prefix");
            prefixPref.setOnPreferenceClickListener(new PreferenceClickListener());
            talkTimerPref = findPreference("talk_timer");
            talkTimerPref.setOnPreferenceClickListener(new PreferenceClickListener());

            // Results of the multi-permission request go to ResultHandler, which is given this
            // fragment.
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ResultHandler(4, this));
            // At setup this never prompts. If any permission is missing it only turns the enable
            // switch off. The prompt comes later, when the user turns the switch on and is_enabled
            // changes with isInit false.
            requestMissingPermissions(true);
        }

        /**
         * Builds the permission list for the running API level and stops at the first permission
         * found denied. Below M nothing happens. At setup (isInit true) a missing permission only
         * unchecks the enable switch. This runs before onResume registers the change listener, so
         * the is_enabled case does not fire. Otherwise the full list is launched. For example, on
         * API 31 with only BLUETOOTH_CONNECT denied, all six permissions are requested.
         */
        public final void requestMissingPermissions(boolean isInit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean requestRequired = false;
                String[] requestPermissions;
                // Each newer level adds one permission to the list: ANSWER_PHONE_CALLS from O,
                // BLUETOOTH_CONNECT from S, and POST_NOTIFICATIONS from TIRAMISU.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ANSWER_PHONE_CALLS,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.POST_NOTIFICATIONS};
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestPermissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ANSWER_PHONE_CALLS,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    requestPermissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ANSWER_PHONE_CALLS};
                } else {
                    requestPermissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE};
                }
                for (String targetPermission : requestPermissions) {
                    int targetPermissionResult = activity.checkSelfPermission(targetPermission);
                    if (targetPermissionResult == PackageManager.PERMISSION_DENIED) {
                        requestRequired = true;
                        break;
                    }
                }
                if (requestRequired) {
                    if (isInit) {
                        enabledPref.setChecked(false);
                    } else {
                        // The whole list is launched, not only the missing entries.
                        permissionLauncher.launch(requestPermissions);
                    }
                } else {
                    // Reached only when every permission in the list is granted, whether at setup
                    // or after the switch is turned on.
                    PhoneNumberUtils.onPermissionsGranted(activity);
                }
            }
        }

        /**
         * An empty set shows the empty text. Otherwise the count is placed directly before the
         * str_many text, so three saved devices give "3" followed by that string.
         */
        public final void updateHeadsetSummary() {
            HashSet<String> headsetValues = prefHelper.getHeadsetDevices();
            if (headsetValues.size() == 0) {
                headsetPref.setSummary(headsetPref.getContext().getString(R.string.str_empty));
            } else {
                headsetPref.setSummary(headsetValues.size() + getString(R.string.str_many));
            }
        }

        public final void updateVibrateEndSummary() {
            // Puts the stored vibrate_end value, or the resource default when nothing is stored,
            // into the str_vibrate_time format.
            vibrateEndPref.setSummary(String.format(getString(R.string.str_vibrate_time), prefHelper.getString("vibrate_end", prefHelper.context.getString(R.string.default_vibrate_end))));
        }

        public final void updateVibrateStrSummary() {
            vibrateStrPref.setSummary(String.format(getString(R.string.str_vibrate_time), prefHelper.getString("vibrate_str", prefHelper.context.getString(R.string.default_vibrate_str))));
        }

        /**
         * Opens a multi-choice list of paired Bluetooth devices only when an adapter exists and is
         * enabled. Otherwise it shows a toast and stops. Saved addresses decide which rows start
         * checked, and OK passes the result to HeadsetSaveClickListener.
         */
        @SuppressLint("MissingPermission")
        public final void showHeadsetDevicePicker() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                // Paired devices can't be read without this permission; the picker opens on the
                // next tap once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
                    return;
                }
                // Saved entries are compared by device address, so a renamed device keeps its
                // checked state.
                HashSet<String> values = prefHelper.getHeadsetDevices();
                ArrayList<CharSequence> nameList = new ArrayList<>();
                ArrayList<String> addressList = new ArrayList<>();
                ArrayList<Boolean> checkedList = new ArrayList<>();
                // The three lists are filled together, so dialog row i matches addressList entry i
                // and checkedList entry i. With no paired devices, the dialog opens with no rows.
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    nameList.add(device.getName());
                    addressList.add(device.getAddress());
                    checkedList.add(values.contains(device.getAddress()));
                }
                CharSequence[] nameArr = nameList.toArray(new CharSequence[0]);
                // setMultiChoiceItems needs a primitive boolean[], so the Boolean list is copied
                // into one.
                boolean[] checkedArr = new boolean[checkedList.size()];
                for (int i = 0; i < checkedList.size(); i++) {
                    checkedArr[i] = checkedList.get(i);
                }
                MaterialAlertDialogBuilder builder =
                        new MaterialAlertDialogBuilder(activity, 0);
                builder.setTitle(R.string.pref_headset_device);
                builder.setNegativeButton(android.R.string.cancel, null);
                // The same checkedArr object goes to CheckedItemListener and
                // HeadsetSaveClickListener. Any change the first makes to it is what the second
                // reads when OK is pressed.
                builder.setMultiChoiceItems(nameArr, checkedArr, new CheckedItemListener(checkedArr));
                builder.setPositiveButton(android.R.string.ok, new HeadsetSaveClickListener(this, values, addressList, checkedArr));
                builder.show();
            } else {
                Toast.makeText(activity, R.string.msg_bluetooth_enabled, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the keys listed below are handled. Changes to any other key are ignored here.
            switch (key) {
                // Every change to the switch stops the service and clears the stored call, ringing
                // and offhook flags. Permissions are checked with isInit false only when the
                // switch is now on, so turning it on with a permission missing opens the system
                // prompt.
                case "is_enabled": {
                    final Context context = activity;
                    try {
                        context.stopService(new Intent(context, ServicePhoneState.class));
                    } catch (Exception e) {
                        // A failed stop is reported but not rethrown, so the flag reset below
                        // still runs.
                        PhoneNumberUtils.reportError(context, e);
                    }
                    PreferenceStore store = new PreferencesWrapper(activity).preferences;
                    store.putBoolean("call", false);
                    store.putBoolean("ringing", false);
                    store.putBoolean("offhook", false);
                    if (prefHelper.getBoolean("is_enabled", false)) {
                        requestMissingPermissions(false);
                    }
                    break;
                }
                case "check_headset": {
                    // The picker opens on its own only when headset checking is turned on and no
                    // device is saved yet. Turning it off, or turning it on with devices already
                    // saved, does nothing.
                    if (prefHelper.getBoolean("check_headset", false) && (prefHelper.getHeadsetDevices().size() == 0)) {
                        showHeadsetDevicePicker();
                    }
                    break;
                }
                case "headset_device": {
                    // The device count in the summary is refreshed whenever the stored device set
                    // changes.
                    updateHeadsetSummary();
                    break;
                }
                case "delay_time": {
                    if (TextUtils.isEmpty(prefHelper.getDelayTime())) {
                        // A blank entry is stored as "0". That write fires this case again, and
                        // the summary then shows the stored value.
                        delayTimePref.setText("0");
                    }
                    updateDelayTimeSummary();
                    break;
                }
                case "vibrate_str": {
                    if (TextUtils.isEmpty(prefHelper.getString("vibrate_str", prefHelper.context.getString(R.string.default_vibrate_str)))) {
                        vibrateStrPref.setText("0");
                    }
                    updateVibrateStrSummary();
                    // After a blank entry has been replaced with "0", the stored value is parsed
                    // as an int and passed to PhoneNumberUtils.vibrate.
                    PhoneNumberUtils.vibrate(activity, Integer.parseInt(prefHelper.getString("vibrate_str", prefHelper.context.getString(R.string.default_vibrate_str))));
                    break;
                }
                case "vibrate_end": {
                    if (TextUtils.isEmpty(prefHelper.getString("vibrate_end", prefHelper.context.getString(R.string.default_vibrate_end)))) {
                        vibrateEndPref.setText("0");
                    }
                    updateVibrateEndSummary();
                    // Handled the same way as vibrate_str, using the end value and its default.
                    PhoneNumberUtils.vibrate(activity, Integer.parseInt(prefHelper.getString("vibrate_end", prefHelper.context.getString(R.string.default_vibrate_end))));
                    break;
                }
            }
        }

        public final void updateDelayTimeSummary() {
            // The delay is shown in the row's title, not its summary, by formatting the stored
            // delay into pref_delay_time.
            delayTimePref.setTitle(String.format(getString(R.string.pref_delay_time), prefHelper.getDelayTime()));
        }

        /**
         * One class handles clicks on every row. It finds the clicked row by comparing it with the
         * fragment's fields by identity.
         */
        public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
            public final SettingsFragment fragment = SettingsFragment.this;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference == overlayPref) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            // The package URI opens the overlay permission page for this app. When
                            // the user comes back, onResume updates the row.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (preference == defaultColorPref) {
                    MaterialAlertDialogBuilder builder =
                            new MaterialAlertDialogBuilder(activity, 0);
                    builder.setMessage(getString(R.string.msg_default_color));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // Here this is the click listener, not the fragment. Its fragment field leads
                    // back to the SettingsFragment.
                    builder.setPositiveButton(android.R.string.ok, new ResetColorClickListener(this));
                    builder.show();
                } else if (preference == previewPref) {
                    // The stored delay is parsed as milliseconds for postDelayed. 0 opens the
                    // preview right away. A value of 1500 posts it to the main looper and opens it
                    // 1.5 seconds later with the same fixed number and flag.
                    int delayTime = Integer.parseInt(prefHelper.getDelayTime());
                    if (delayTime == 0) {
                        ActivityCallConfirm.start(activity, "09099999999", true);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> ActivityCallConfirm.start(activity, "09099999999", true), delayTime);
                    }
                } else if (preference == channelPhoneStatePref) {
                    // Both channel rows pass a fixed channel id string to openChannelSettings.
                    NotificationHelper.openChannelSettings(activity, "net.sample_dev.new_call_confirm.ServicePhoneState");
                } else if (preference == logEditorPref) {
                    NotificationHelper.openChannelSettings(activity, "net.sample_dev.new_call_confirm.ServiceLogEditor");
                } else if (preference == headsetPref) {
                    showHeadsetDevicePicker();
                } else if (preference == exclusionPref) {
                    // Passes 0 to the launch call, the same value used for the exclusion summary
                    // in onResume().
                    ActivityExclusionNumber.launch(activity, 0);
                } else if (preference == prefixPref) {
                    // The prefix and talk-timer screens both open without animation. Their
                    // summaries are refreshed in onResume when the user returns.
                    activity.startActivity(new Intent(activity, ActivityPrefix.class));
                    activity.overridePendingTransition(0, 0);
                } else if (preference == talkTimerPref) {
                    activity.startActivity(new Intent(activity, ActivityTalkTimer.class));
                    activity.overridePendingTransition(0, 0);
                }
                // Every click is reported as handled, even for a row that matched none of the
                // branches.
                return true;
            }
        }
    }
}
