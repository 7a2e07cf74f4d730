/*
 * Edits five prefix entries, opens the exclusion-number list with type 2, previews the call
 * confirmation screen, and keeps the "log_editor" switch in line with call-log permissions.
 * ActivityPrefix hosts PrefixFragment, which builds the prefix rows from AppPreferences.
 * PrefixClickListener handles every click and tells prefix rows, the preview entry and the
 * exclusion entry apart by comparing the clicked preference with the stored fields. Turning on
 * "log_editor" reaches onSharedPreferenceChanged(), which checks READ_CALL_LOG and WRITE_CALL_LOG
 * and requests them through permissionLauncher if either is missing. At setup the same check turns
 * the switch off instead of prompting.
 */
package net.zaldatec.new_call_confirm.ui;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.core.AppPreferences;
import app.dialogs.ContactPickResultCallback;
import app.dialogs.PrefixEditFragment;
import app.input.ResultHandler;
import app.storage.DialogHelper;

import java.util.Objects;

import net.zaldatec.new_call_confirm.R;

import util.PhoneNumberUtils;

public class ActivityPrefix extends AppCompatActivity {

    /** プレフィックス電話番号設定画面 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // 初回のみフラグメントを追加する
        if (savedInstanceState == null) {
            // プレフィックス電話番号設定
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A restored fragment already exists after a configuration change, so replacing it
            // again is skipped.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.FL_SETTING, new PrefixFragment());
            transaction.commit();
        }

        // ActionBarの設定
        ActionBar actionBar = getSupportActionBar();
        // The up button is set only when the theme supplies an action bar.
        if (actionBar != null) {
            // アップボタンを表示
            actionBar.setDisplayHomeAsUpEnabled(true);
        }    // endif
    }    // onCreate()

    @Override
    public void finish() {
        super.finish();
        // The screen closes with no exit animation, matching the zero transitions used on start
        // and resume.
        overridePendingTransition(0, 0);
    }    // finish()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The up button arrives as android.R.id.home and acts like the back key.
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


    /** プレフィックス電話番号設定画面のフラグメント */
    public static class PrefixFragment extends PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Set in onCreatePreferences(); the permission checks, the activity launches and the
         * delayed preview all use this activity.
         */
        public FragmentActivity activity;
        public AppPreferences numberHelper;
        public ActivityResultLauncher<String[]> permissionLauncher;

        /**
         * These three are looked up from pref_prefix during setup, and the click listener
         * identifies previewPref and exclusionPref by reference.
         */
        public Preference previewPref;
        public Preference exclusionPref;
        public SwitchPreferenceCompat logEditorSwitch;

        /**
         * This is the prefix slot, 1 to 5, of the row last tapped.
         */
        public int selectedIndex;
        public final ResultHandler resultCallback = new ResultHandler(3, this);


        /**
         * フラグメントが表示されたときの処理。<br />
         * 設定項目の表示更新を行う。
         */
        @Override
        public void onResume() {
            super.onResume();
            // 除外指定番号の表示を更新
            exclusionPref.setSummary(PhoneNumberUtils.describeCount(activity, 2));
            // onCreatePreferences() runs before onResume(), so when the setup check calls
            // setChecked(false) the listener is not yet registered and onSharedPreferenceChanged()
            // does not run.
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
            setPreferencesFromResource(R.xml.pref_prefix, rootKey);

            activity = requireActivity();
            numberHelper = new AppPreferences(activity);

            // プレフィックス電話番号リストの表示
            PreferenceCategory category = findPreference("category_prefix");
            // requireNonNull throws NullPointerException if pref_prefix lacks the key, so a
            // bad XML fails here rather than later.
            Objects.requireNonNull(category);
            // Five rows with keys "prefix1" to "prefix5" are added to category_prefix; each title
            // comes from PhoneNumberUtils.describeName() and each summary is the stored prefix
            // number.
            for (int i = 1; i <= 5; i++) {
                Preference preference = new Preference(activity);
                // プレフィックスのキー
                preference.setKey("prefix" + i);
                // アイコン領域を確保しない
                preference.setIconSpaceReserved(false);

                final String prefixName = PhoneNumberUtils.describeName(activity, i);
                preference.setTitle(prefixName);
                final String prefixNo = numberHelper.getPrefixNo(i);
                preference.setSummary(prefixNo);

                // 電話番号のクリックリスナー
                preference.setOnPreferenceClickListener(new PrefixClickListener());
                category.addPreference(preference);
            }    // for

            // 設定取得画面要素を取得
            logEditorSwitch = findPreference("log_editor");
            // Each of these keys must exist in pref_prefix, or setup throws here.
            Objects.requireNonNull(logEditorSwitch);
            previewPref = findPreference("preview");
            Objects.requireNonNull(previewPref);
            // One listener class serves all three kinds of entry; a fresh instance is safe because
            // it keeps no state of its own.
            previewPref.setOnPreferenceClickListener(new PrefixClickListener());
            exclusionPref = findPreference("exclusion_number");
            Objects.requireNonNull(exclusionPref);
            exclusionPref.setOnPreferenceClickListener(new PrefixClickListener());
            // 権限要求の結果を受け取るランチャー
            ContactPickResultCallback permissionCallback = new ContactPickResultCallback(0,
                    PrefixFragment.this);
            // registerForActivityResult() must be called before the fragment is started, and
            // onCreatePreferences() runs during onCreate(). The results go to
            // ContactPickResultCallback, not back to checkCallLogPermission().
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionCallback);

            // At setup, a switch saved as on while a permission is missing is turned off without
            // asking the user.
            checkCallLogPermission(true);
        }    // onCreatePreferences()


        /**
         * 通話履歴関連の権限を確認する。<br />
         * 未許可の場合、初期化時はログ編集をOFFにし、それ以外では許可を求める。
         */
        public void checkCallLogPermission(boolean isInit) {
            // Before Android 6.0 (API 23) permissions are granted at install time, so there is
            // nothing to check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            final String[] permissions = {
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG
            };

            boolean requestPermission = false;
            // The loop stops at the first denied permission. If READ is granted but WRITE is
            // denied, both are still requested together.
            for (String permission : permissions) {
                final int permissionStatus = activity.checkSelfPermission(permission);
                if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                    requestPermission = true;
                    break;   // for
                }    // endif 一つでも許可されていなければ許可を求める
            }    // for

            if (requestPermission) {
                if (isInit) {
                    logEditorSwitch.setChecked(false);
                } else {
                    // This shows the system request; the result arrives asynchronously at the
                    // callback registered in onCreatePreferences().
                    permissionLauncher.launch(permissions);
                }
            }    // endif 権限要求
        }    // checkCallLogPermission()

        /**
         * 設定値が変更された際の処理。<br />
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only "log_editor" is handled, and its value is read through AppPreferences. Turning
            // the switch off asks for nothing.
            if (key.equals("log_editor")) {
                // ログ編集機能の設定
                boolean logEditorEnabled
                        = numberHelper.getBoolean("log_editor", false);
                if (logEditorEnabled) {
                    checkCallLogPermission(false);
                }    // endif 権限の確認・要求を行う
            }    // endif 通話履歴読み込む権限設定（未許可の場合、許可を求める）
        }    // onSharedPreferenceChanged()


        // Inner-class
        // プレフィックス設定クリック処理
        public final class PrefixClickListener implements Preference.OnPreferenceClickListener {

            /** 除外指定番号画面・プレビュー・プレフィックス編集ダイアログを開く。 */
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Comparison is by reference; any other preference is treated as a prefix row.
                if (preference == exclusionPref) {
                    ActivityExclusionNumber.launch(activity,2);
                } else if (preference == previewPref) {
                    // プレビュー画面の表示
                    final String delayTime = numberHelper.getDelayTime();
                    // getDelayTime() returns a string, so a non-numeric value throws
                    // NumberFormatException here. postDelayed() takes milliseconds, so "1500"
                    // starts the preview 1.5 seconds later, while 0 starts it at once.
                    final int delay = Integer.parseInt(delayTime);
                    if (delay == 0) {
                        // 遅延指定なしの場合はすぐにプレビュー画面を表示する
                        ActivityCallConfirm.start(activity, "09099999999", true);
                    } else {
                        // 任意の時間後にプレビュー画面を開始する
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The runnable is posted to the main looper, so
                        // ActivityCallConfirm.start() runs on the UI thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCallConfirm.start(activity, "09099999999", true);
                            }   // run()
                        }, delay);  // postDelayed()
                    }
                } else {
                    // 編集ダイアログの表示
                    final String prefKey = preference.getKey();
                    // "prefix" is 6 characters long, so "prefix3" leaves "3" and selects slot 3;
                    // only the five generated rows reach this branch.
                    final String stringIndex = prefKey.substring(6);
                    selectedIndex = Integer.parseInt(stringIndex);

                    FragmentManager manager = getParentFragmentManager();
                    // The mode, name, number, type and omit-zero flag are read fresh at click time
                    // and passed with the index as arguments, so the dialog opens on the stored
                    // values.
                    final int prefixMode = numberHelper.getPrefixMode(selectedIndex);
                    final String prefixName = numberHelper.getPrefixName(selectedIndex);
                    final String prefixNo = numberHelper.getPrefixNo(selectedIndex);
                    final int prefixType = numberHelper.getPrefixType(selectedIndex);
                    final boolean prefixOmitZero = numberHelper.isPrefixOmitZero(selectedIndex);
                    PrefixEditFragment dialogFragment = new PrefixEditFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", selectedIndex);
                    bundle.putInt("prefix_mode", prefixMode);
                    bundle.putString("prefix_name", prefixName);
                    bundle.putString("prefix_no", prefixNo);
                    bundle.putInt("prefix_type", prefixType);
                    bundle.putBoolean("prefix_omit_zero", prefixOmitZero);
                    dialogFragment.setArguments(bundle);
                    // The dialog is shown with the tag "DIALOG_PREFIX", together with this
                    // fragment and resultCallback.
                    DialogHelper.showDialog(manager, dialogFragment, "DIALOG_PREFIX", PrefixFragment.this, resultCallback);
                }    // endif preview
                // True is returned for all three kinds of entry, which marks the click as
                // consumed.
                return true;
            }    // onPreferenceClick()

        }    // class PrefixClickListener

    }    // class PrefixFragment

}    // class ActivityPrefix
