/*
 * One class serves three callback roles, and target is cast to a different type for each. The
 * permission callback updates the settings fragment. The fragment-result callback saves an edited
 * exclusion number when kind is 2, or else saves an edited prefix and reorders the five prefix
 * slots. The content callback turns a keyboard commit into a ContentInfoCompat and hands it to the
 * view's receive-content pipeline. Callers must pair each kind and callback with the matching
 * target type, or the casts throw ClassCastException.
 */
package app.input;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.Preference;

import app.core.AppPreferences;
import model.PrefixEntry;
import util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.ui.ActivityExclusionNumber;
import net.zaldatec.new_call_confirm.ui.ActivityPrefix;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

public final class ResultHandler implements InputConnectionCompat.OnCommitContentListener, FragmentResultListener, ActivityResultCallback {
    /**
     * Read only in onFragmentResult: 2 selects the exclusion-number screen and any other value
     * selects the prefix screen.
     */
    public final int kind;
    /**
     * Cast per callback to SettingsFragment, ExclusionNumberFragment, PrefixFragment or View.
     */
    public final Object target;

    @Override
    public final void onActivityResult(Object result) {
        ActivitySetting.SettingsFragment fragment = (ActivitySetting.SettingsFragment) target;
        // The code reads the result as a map from each permission name to whether it was granted.
        Map<String, Boolean> map = (Map<String, Boolean>) result;
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            // Granted entries are skipped, and the first denied one ends the method, so one result
            // gives at most one toast and one settings redirect.
            if (entry.getValue()) {
                continue;
            }
            // a permission was denied
            fragment.enabledPref.setChecked(false);
            Toast.makeText(fragment.activity, R.string.msg_error_permission, Toast.LENGTH_SHORT).show();
            String permission = entry.getKey();
            // When no rationale should be shown for this permission, the user is sent to the app's
            // settings page instead.
            if (!fragment.shouldShowRequestPermissionRationale(permission)) {
                PhoneNumberUtils.openAppSettings(fragment.activity);
            }
            return;
        }
        // Reached only when no entry was denied, including an empty map, and the grant hook runs
        // only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            PhoneNumberUtils.onPermissionsGranted(fragment.activity);
        }
    }

    @Override
    public final void onFragmentResult(String key, Bundle result) {
        switch (kind) {
            case 2: {
                ActivityExclusionNumber.ExclusionNumberFragment fragment = (ActivityExclusionNumber.ExclusionNumberFragment) target;
                // Results under any other key are ignored.
                if (key.equals("DIALOG_PHONE")) {
                    String number = result.getString("phone_number");
                    // the mode selects the list the number is stored in
                    int mode = fragment.prefsType;
                    if (mode == 0) {
                        // The key is the list name plus the slot, so slot 3 in mode 1 writes
                        // "exclusion_number_talk_timer3". For any other mode nothing is stored,
                        // but the summary below is still set.
                        fragment.numberHelper.putString("exclusion_number" + fragment.selectedIndex, number);
                    } else if (mode == 1) {
                        fragment.numberHelper.putString("exclusion_number_talk_timer" + fragment.selectedIndex, number);
                    } else if (mode == 2) {
                        fragment.numberHelper.putString("exclusion_number_prefix" + fragment.selectedIndex, number);
                    }
                    // The row is looked up under the "exclusion_number" key whatever the mode, so
                    // all modes refresh the same row, and a missing row throws
                    // NullPointerException.
                    Preference preference = fragment.findPreference("exclusion_number" + fragment.selectedIndex);
                    Objects.requireNonNull(preference);
                    preference.setSummary(number);
                }
                return;
            }

            default: {
                ActivityPrefix.PrefixFragment fragment = (ActivityPrefix.PrefixFragment) target;
                if (key.equals("DIALOG_PREFIX")) {
                    // The 1-based slot the user wants this entry moved to; it is compared with
                    // selectedIndex below.
                    int newIndex = result.getInt("index");
                    int mode = result.getInt("prefix_mode");
                    String name = result.getString("prefix_name");
                    String number = result.getString("prefix_no");
                    int type = result.getInt("prefix_type");
                    boolean omitZero = result.getBoolean("prefix_omit_zero");

                    AppPreferences preferences = fragment.numberHelper;
                    int index = fragment.selectedIndex;
                    // The edited values are first saved into the currently selected slot, so the
                    // snapshot built below already holds them.
                    SharedPreferences.Editor editor = preferences.prefs.edit();
                    editor.putInt("prefix_mode" + index, mode);
                    editor.apply();
                    preferences.putString("prefix_no" + index, number);
                    // Mode 0 is a custom prefix whose name is kept only when a number was given.
                    // Other modes take their name from arr_prefix_mode at the mode's position.
                    if (mode == 0) {
                        preferences.setPrefixName(TextUtils.isEmpty(number) ? "" : name, index);
                    } else {
                        preferences.setPrefixName(fragment.getResources().getStringArray(R.array.arr_prefix_mode)[mode], index);
                    }
                    SharedPreferences.Editor typeEditor = preferences.prefs.edit();
                    typeEditor.putInt("prefix_type" + index, type);
                    typeEditor.apply();
                    SharedPreferences.Editor omitZeroEditor = preferences.prefs.edit();
                    omitZeroEditor.putBoolean("prefix_omit_zero" + index, omitZero);
                    omitZeroEditor.apply();

                    // Snapshot of all five slots, so the move below works on values in memory
                    // rather than on preferences being rewritten.
                    ArrayList<PrefixEntry> list = new ArrayList<>(5);
                    for (int i = 1; i <= 5; i++) {
                        PrefixEntry entry = new PrefixEntry();
                        entry.mode = preferences.getPrefixMode(i);
                        entry.name = preferences.getPrefixName(i);
                        entry.number = preferences.getPrefixNo(i);
                        entry.type = preferences.getPrefixType(i);
                        entry.omitZero = preferences.isPrefixOmitZero(i);
                        list.add(entry);
                    }

                    // move the edited entry to its new position
                    int current = fragment.selectedIndex;
                    if (current != newIndex) {
                        // Slots are 1-based and array positions 0-based. Moving slot 2 to slot 4
                        // gives from 1 and to 3, and A B C D E becomes A C D B E. Moving slot 4 to
                        // slot 2 gives A D B C E.
                        int from = current - 1;
                        int to = newIndex - 1;
                        PrefixEntry[] entries = list.toArray(new PrefixEntry[0]);
                        // Read from the list, which arraycopy leaves untouched, so the entry
                        // survives entries[from] being overwritten.
                        PrefixEntry moved = list.get(from);
                        if (from < to) {
                            System.arraycopy(entries, from + 1, entries, from, to - from);
                        } else {
                            System.arraycopy(entries, to, entries, to + 1, from - to);
                        }
                        entries[to] = moved;
                        list = new ArrayList<>(Arrays.asList(entries));
                    }

                    // Every slot is rewritten, not just the two ends of the move, because every
                    // slot between them shifted by one. Rows "prefix1" to "prefix5" must exist or
                    // requireNonNull throws.
                    for (int i = 1; i <= 5; i++) {
                        PrefixEntry entry = list.get(i - 1);
                        SharedPreferences.Editor modeEditor = preferences.prefs.edit();
                        modeEditor.putInt("prefix_mode" + i, entry.mode);
                        modeEditor.apply();
                        preferences.putString("prefix_no" + i, entry.number);
                        preferences.setPrefixName(entry.name, i);
                        SharedPreferences.Editor entryTypeEditor = preferences.prefs.edit();
                        entryTypeEditor.putInt("prefix_type" + i, entry.type);
                        entryTypeEditor.apply();
                        SharedPreferences.Editor entryOmitZeroEditor = preferences.prefs.edit();
                        entryOmitZeroEditor.putBoolean("prefix_omit_zero" + i, entry.omitZero);
                        entryOmitZeroEditor.apply();
                        Preference preference = fragment.findPreference("prefix" + i);
                        Objects.requireNonNull(preference);
                        // Title and summary are read back from preferences after saving, so the
                        // rows show what was actually stored.
                        preference.setTitle(PhoneNumberUtils.describeName(fragment.activity, i));
                        preference.setSummary(preferences.getPrefixNo(i));
                    }
                }
                return;
            }
        }
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContent, int flags, Bundle opts) {
        // In this role target must be the View that receives the content.
        View view = (View) target;
        int sdk = Build.VERSION.SDK_INT;
        boolean committed = false;
        // flag 1 asks for a read permission on the content uri
        if (sdk >= 25 && (flags & 1) != 0) {
            // If the permission request fails, the method returns false, so ContentInputConnection
            // passes the commit on to the wrapped connection.
            try {
                inputContent.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return committed;
            }
            InputContentInfo info = (InputContentInfo) inputContent.unwrap();
            // The caller's bundle is copied rather than changed, and the platform InputContentInfo
            // is attached under the androidx extra key for receivers.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        ClipData data = new ClipData(inputContent.getDescription(), new ClipData.Item(inputContent.getContentUri()));
        // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(data, 2);
        builder.setLinkUri(inputContent.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent returns whatever part was not consumed, so only a null result
        // counts as committed. Partial acceptance returns false.
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            committed = true;
        }
        return committed;
    }

    public ResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
