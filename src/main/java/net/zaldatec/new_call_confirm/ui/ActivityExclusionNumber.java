/*
 * Shows a list of twenty exclusion phone numbers in a settings screen and lets each one be edited.
 * launch() starts the activity with a "prefs_type" extra, and onCreate() passes the intent extras
 * to ExclusionNumberFragment as its arguments. The fragment reads that type and uses it to pick
 * which AppPreferences getter fills each row: 0, 1, or any other value. Tapping a row reads the
 * slot's current value with the same getter choice and opens ExclusionNumberDialogFragment through
 * DialogHelper. Transition animations are turned off on start, resume and finish.
 */
package net.zaldatec.new_call_confirm.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.core.AppPreferences;
import app.dialogs.ExclusionNumberDialogFragment;
import app.input.ResultHandler;
import app.storage.DialogHelper;

import java.util.Objects;

import net.zaldatec.new_call_confirm.R;

public class ActivityExclusionNumber extends AppCompatActivity {

    /** 除外指定電話番号設定画面 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // The fragment is added only on first creation, because after a configuration change the
        // fragment manager restores the existing one.
        if (savedInstanceState == null) {
            Fragment preferenceFragment = new ExclusionNumberFragment();
            // The intent extras become the fragment's arguments, which is how
            // onCreatePreferences() reads "prefs_type".
            preferenceFragment.setArguments(getIntent().getExtras());

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.FL_SETTING, preferenceFragment);
            transaction.commit();
        }

        // ActionBarの設定
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar, so the up button is
        // set only when one exists.
        if (actionBar != null) {
            // アップボタンを表示
            actionBar.setDisplayHomeAsUpEnabled(true);
        }    // endif
    }    // onCreate()

    /** 除外指定電話番号設定画面を開く */
    public static void launch(FragmentActivity activity, int prefsType) {
        Intent intent = new Intent(activity, ActivityExclusionNumber.class);
        // The fragment reads this back as the "prefs_type" argument; any value other than 0 or 1,
        // such as the 2 sent by ActivityPrefix, selects the prefix getter.
        intent.putExtra("prefs_type", prefsType);

        activity.startActivity(intent);
        // Zero for both animations starts the screen with no transition; finish() and onResume()
        // do the same.
        activity.overridePendingTransition(0, 0);
    }    // launch()

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }    // finish()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The action bar's up button arrives as android.R.id.home and is handled like the back
        // key; other items get the default handling.
        if (itemId == android.R.id.home) {
            // home アイコンを押下したときの処理
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }    // onOptionsItemSelected()

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }    // onResume()


    /** 除外指定電話番号設定画面のフラグメント */
    public static class ExclusionNumberFragment extends PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * These fields are set in onCreatePreferences(), and the click listener reads numberHelper
         * and prefsType from them.
         */
        public AppPreferences numberHelper;
        public int prefsType;
        /**
         * This is the slot number, 1 to 20, of the row last tapped.
         */
        public int selectedIndex;

        public final ResultHandler resultCallback = new ResultHandler(2, this);


        /**
         * フラグメントが表示されたときの処理。<br />
         * OnSharedPreferenceChangeListener の登録を行う。
         */
        @Override
        public void onResume() {
            super.onResume();
            // Registered here and unregistered in onPause(), so the listener is only attached while the
            // fragment is shown.
            Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
        }    // onResume()

        /**
         * フラグメントが非表示になった時の処理。<br />
         * OnSharedPreferenceChangeListener の解除を行う。
         */
        @Override
        public void onPause() {
            super.onPause();
            Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
        }    // onPause()

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // 設定を XML から読み込む
            setPreferencesFromResource(R.xml.pref_exclusion_number, rootKey);

            // 現在の設定を読み込む
            FragmentActivity context = requireActivity();
            numberHelper = new AppPreferences(context);
            // requireArguments() throws IllegalStateException if the activity was started without
            // extras, since getExtras() is then null; launch() always adds one. getInt() returns 0
            // for a missing key.
            Bundle arguments = requireArguments();
            prefsType = arguments.getInt("prefs_type");

            // 電話番号リストの表示
            for (int i = 1; i <= 20; i++) {
                // Each row's key ends in its slot number, 1 to 20, which the click listener parses
                // back out.
                Preference preference = new Preference(context);
                // 除外指定電話番号のキー
                preference.setKey("exclusion_number" + i);
                // アイコン領域を確保しない
                preference.setIconSpaceReserved(false);

                // The title is the resource string with the slot number appended, so slot 7 shows
                // that text followed by "7".
                preference.setTitle(getString(R.string.pref_exclusion_number) + i);
                // 種別ごとの除外指定電話番号を表示する
                final String exclusionNumber = prefsType == 0 ? numberHelper.getExclusionNumber(i)
                        : prefsType == 1 ? numberHelper.getExclusionNumberTalkTimer(i)
                        : numberHelper.getExclusionNumberPrefix(i);
                preference.setSummary(exclusionNumber);

                // 電話番号のクリックリスナー
                preference.setOnPreferenceClickListener(new ExclusionNumberClickListener());

                getPreferenceScreen().addPreference(preference);
            }    // for

        }    // onCreatePreferences()


        /**
         * 設定値が変更された際の処理。<br />
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }    // onSharedPreferenceChanged()


        // Inner-class
        // 除外指定電話番号クリックリスナー
        public final class ExclusionNumberClickListener implements Preference.OnPreferenceClickListener {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String prefKey = preference.getKey();
                // "exclusion_number" is 16 characters long, so substring(16) leaves only the
                // digits: "exclusion_number12" gives 12.
                int index = Integer.parseInt(prefKey.substring(16));

                // 編集ダイアログの表示
                selectedIndex = index;
                FragmentManager manager = getParentFragmentManager();

                // The value is read again at click time rather than taken from the row summary,
                // with the same prefsType choice as onCreatePreferences().
                final String value = prefsType == 0 ? numberHelper.getExclusionNumber(selectedIndex)
                        : prefsType == 1 ? numberHelper.getExclusionNumberTalkTimer(selectedIndex)
                        : numberHelper.getExclusionNumberPrefix(selectedIndex);

                ExclusionNumberDialogFragment dialogFragment = new ExclusionNumberDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                dialogFragment.setArguments(bundle);
                // The dialog gets the current value under "value", together with the tag
                // "DIALOG_PHONE", this fragment and resultCallback. Returning true marks the click
                // as handled.
                DialogHelper.showDialog(manager, dialogFragment, "DIALOG_PHONE", ExclusionNumberFragment.this, resultCallback);
                return true;
            }    // onPreferenceClick()
        }    // class ExclusionNumberClickListener
    }    // class ExclusionNumberFragment

}    // class ActivityExclusionNumber
