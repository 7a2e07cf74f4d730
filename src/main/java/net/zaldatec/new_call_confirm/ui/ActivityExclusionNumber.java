package net.zaldatec.new_call_confirm.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.c0_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.t_2;
import androidx.preference.Preference;

import app.core.AppPreferences;
import app.dialogs.ExclusionNumberDialogFragment;
import app.input.ResultHandler;
import app.storage.DialogHelper;

import d.h_2;

import java.util.Objects;

import net.zaldatec.new_call_confirm.R;

public class ActivityExclusionNumber extends h_2 {

    /** 除外指定電話番号設定画面 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Add the fragment only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            n_2 preferenceFragment = new ExclusionNumberFragment();
            // The intent extras become the fragment's arguments, which is how Z() reads
            // "prefs_type".
            preferenceFragment.X(getIntent().getExtras());

            c0_2 fragmentManager = p();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.d(R.id.FL_SETTING, preferenceFragment);
            transaction.f();
        }

        // ActionBarの設定
        d.a_2 actionBar = t();
        if (actionBar != null) {
            // アップボタンを表示
            actionBar.a(true);
        }    // endif
    }    // onCreate()

    /** 除外指定電話番号設定画面を開く */
    public static void launch(t_2 activity, int prefsType) {
        Intent intent = new Intent(activity, ActivityExclusionNumber.class);
        // 0 selects the plain exclusion list, 1 the talk-timer list, and any other value the
        // prefix list.
        intent.putExtra("prefs_type", prefsType);

        activity.startActivity(intent);
        // Transitions are switched off on open, on finish() and on onResume(), so the screen swaps
        // without animation.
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
    public static class ExclusionNumberFragment extends androidx.preference.c implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        public AppPreferences numberHelper;
        public int prefsType;
        public int selectedIndex;

        public final ResultHandler resultCallback = new ResultHandler(2, this);


        /**
         * フラグメントが表示されたときの処理。<br />
         * OnSharedPreferenceChangeListener の登録を行う。
         */
        @Override
        public void E() {
            super.E();
            // Registered here and unregistered in D(), so the listener is only attached while the
            // fragment is shown.
            Objects.requireNonNull(V.g.h()).registerOnSharedPreferenceChangeListener(this);
        }    // E()

        /**
         * フラグメントが非表示になった時の処理。<br />
         * OnSharedPreferenceChangeListener の解除を行う。
         */
        @Override
        public void D() {
            super.D();
            Objects.requireNonNull(V.g.h()).unregisterOnSharedPreferenceChangeListener(this);
        }    // D()

        @Override
        public void Z(String rootKey) {
            // 設定を XML から読み込む
            a0(rootKey, R.xml.pref_exclusion_number);

            // 現在の設定を読み込む
            t_2 context = S();
            numberHelper = new AppPreferences(context);
            Bundle arguments = T();
            // A missing "prefs_type" reads as 0 and so shows the plain exclusion list.
            prefsType = arguments.getInt("prefs_type");

            // 電話番号リストの表示
            for (int i = 1; i <= 20; i++) {
                Preference preference = new Preference(context);
                // 除外指定電話番号のキー
                preference.A("exclusion_number" + i);
                // アイコン領域を確保しない
                if (preference.C) {
                    preference.C = false;
                    preference.k();
                }

                preference.C(t(R.string.pref_exclusion_number) + i);
                // 種別ごとの除外指定電話番号を表示する
                final String exclusionNumber = prefsType == 0 ? numberHelper.getExclusionNumber(i)
                        : prefsType == 1 ? numberHelper.getExclusionNumberTalkTimer(i)
                        : numberHelper.getExclusionNumberPrefix(i);
                preference.B(exclusionNumber);

                // 電話番号のクリックリスナー
                preference.f = new ExclusionNumberClickListener();

                V.g.F(preference);
            }    // for

        }    // Z()


        /**
         * 設定値が変更された際の処理。<br />
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }    // onSharedPreferenceChanged()


        // Inner-class
        // 除外指定電話番号クリックリスナー
        public final class ExclusionNumberClickListener implements Preference.d_2 {

            @Override
            public void a(Preference preference) {
                String prefKey = preference.l;
                // Strips the 16-character "exclusion_number" prefix, so "exclusion_number12" gives
                // 12.
                int index = Integer.parseInt(prefKey.substring(16));

                // 編集ダイアログの表示
                selectedIndex = index;
                FragmentManager manager = o();

                final String value = prefsType == 0 ? numberHelper.getExclusionNumber(selectedIndex)
                        : prefsType == 1 ? numberHelper.getExclusionNumberTalkTimer(selectedIndex)
                        : numberHelper.getExclusionNumberPrefix(selectedIndex);

                ExclusionNumberDialogFragment dialogFragment = new ExclusionNumberDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                dialogFragment.X(bundle);
                DialogHelper.showDialog(manager, dialogFragment, "DIALOG_PHONE", ExclusionNumberFragment.this, resultCallback);
            }    // a()
        }    // class ExclusionNumberClickListener
    }    // class ExclusionNumberFragment

}    // class ActivityExclusionNumber
