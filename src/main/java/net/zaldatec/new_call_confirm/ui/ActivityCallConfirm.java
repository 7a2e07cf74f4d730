/*
 * Shows a confirmation screen over the lock screen before an outgoing call. It displays the
 * number, the contact name and photo, an optional prefix button and either a swipe button or a
 * floating call button. Confirming runs startCall. If a prefix was found and show_prefix_dialog is
 * on, startCall opens the picker built by showPrefixPicker; otherwise it applies the prefix and
 * calls dialNumber. Depending on the prefix mode, dialNumber starts ServicePhoneState and places
 * the call, opens a URL, or opens a dial screen. The screen closes on the auto-cancel timeout,
 * when system dialogs are closed, when the screen turns off, or after dialing. Preview mode shows
 * sample text and never dials.
 */
package net.zaldatec.new_call_confirm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import state.PreferencesWrapper;

import com.ebanx.swipebtn.SwipeButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core.AppExecutors;
import app.core.AppPreferences;

import app.dialogs.ActionClickListener;
import app.dialogs.PrefixPickerFragment;
import app.dialogs.PrefixResultListener;

import app.storage.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import model.PrefixEntry;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.service.ServicePhoneState;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import tasks.ImageLoadTask;

import util.PhoneNumberUtils;

public class ActivityCallConfirm extends AppCompatActivity {

    /**
     * Raw number from the launching intent. After onCreate it is never empty, because an empty
     * number finishes the activity first.
     */
    public String phoneNumber;
    /**
     * When true, dialNumber only finishes the activity.
     */
    public boolean previewMode;
    /**
     * The prefix found for phoneNumber when prefixes are enabled. Null means no prefix and results
     * in a plain call with mode 0.
     */
    public PrefixEntry selectedPrefix;

    /**
     * Non-null only while an auto-cancel timeout is pending. onDestroy and showPrefixPicker clear
     * it.
     */
    public AutoCancelHandler autoCancelHandler = null;
    public AppPreferences prefs;

    public FloatingActionButton callFab;
    public SwipeButton swipeButton;

    public Button prefixButton;
    public TextView nameView;
    public TextView phoneView;

    /**
     * Set to true when startCall opens the picker instead of dialing.
     */
    public boolean prefixPickerPending;

    public final BroadcastReceiver dialogCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finish is posted to the main looper so it runs on the UI thread after onReceive has
            // returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    /**
     * Turning the screen off closes the confirmation screen in the same way.
     */
    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    /**
     * One listener instance kept for the picker dialog and passed to DialogHelper.
     */
    public final PrefixResultListener prefixPickerListener = new PrefixResultListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 27 setShowWhenLocked takes the place of the window flag.
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // 色設定
        Context context = getApplicationContext();
        prefs = new AppPreferences(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(prefs.prefs.getInt("backcolor",
                prefs.context.getResources().getInteger(R.integer.default_backcolor))));

        setContentView(R.layout.activity_call_confirm);

        // 電話番号を取得
        phoneNumber = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // A missing or empty number ends the activity at once. Nothing below runs, so no receiver
        // is registered, and the unregister calls in onDestroy fail quietly.
        if (TextUtils.isEmpty(phoneNumber)) {
            finish();
            return;
        }

        previewMode = getIntent().getBooleanExtra("preview", false);

        // 自動キャンセルを起動
        if (!prefs.getString("auto_cancel", "0").equals("0")) {
            // プリファレンスから取得
            autoCancelHandler = new AutoCancelHandler(this);
            long cancelValue = Integer.parseInt(prefs.getString("auto_cancel", "0"));
            // Removes any earlier message 0 so only one timeout is queued.
            autoCancelHandler.removeMessages(0);
            autoCancelHandler.sendMessageDelayed(autoCancelHandler.obtainMessage(0), cancelValue);
        }

        // プレフィックス
        prefixButton = findViewById(R.id.B_PREFIX);
        prefixButton.setTextColor(prefs.getTextColor());

        // When prefixes are disabled, selectedPrefix stays null. The button is then hidden and
        // startCall dials the bare number.
        if (prefs.getBoolean("is_enabled_prefix", false)) {
            selectedPrefix = PhoneNumberUtils.findPrefix(getApplicationContext(), phoneNumber, false);
            prefixButton.setText(PhoneNumberUtils.describePrefix(selectedPrefix));
        }
        // The button is hidden when there is no prefix, and also when the picker dialog will be
        // shown at call time instead.
        prefixButton.setVisibility((null == selectedPrefix) || prefs.getBoolean("show_prefix_dialog", false) ? View.GONE : View.VISIBLE);
        prefixButton.setOnClickListener(new ActionClickListener(this, 0));

        // 発信ボタン
        if (prefs.getBoolean("swipe_button", true)) {
            swipeButton = findViewById(R.id.SB_CALL);
            swipeButton.setVisibility(View.VISIBLE);

            swipeButton.setCenterTextColor(prefs.prefs.getInt("buttoncolor",
                    prefs.context.getResources().getInteger(R.integer.default_buttoncolor)));

            // ボタン背景
            Context buttonContext = getApplicationContext();
            // buttoncolor is read from the default shared preferences file, with the same resource
            // default as above.
            SharedPreferences buttonPrefs = buttonContext.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(buttonContext), Context.MODE_PRIVATE);
            float buttonRadius = buttonContext.getResources().getDimensionPixelSize(R.dimen.swipe_round_button_radius);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setShape(GradientDrawable.RECTANGLE);
            buttonDrawable.setCornerRadius(buttonRadius);
            buttonDrawable.setColor(buttonPrefs.getInt("buttoncolor",
                    buttonContext.getResources().getInteger(R.integer.default_buttoncolor)));
            swipeButton.setButtonBackground(buttonDrawable);

            // スライドボタン背景
            Context textContext = getApplicationContext();
            SharedPreferences textPrefs = textContext.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(textContext), Context.MODE_PRIVATE);
            float textRadius = textContext.getResources().getDimensionPixelSize(R.dimen.swipe_round_text_radius);
            GradientDrawable textDrawable = new GradientDrawable();
            textDrawable.setShape(GradientDrawable.RECTANGLE);
            textDrawable.setCornerRadius(textRadius);
            // The sliding track gets a stroke in the button color and a transparent fill.
            textDrawable.setStroke(textContext.getResources().getDimensionPixelSize(R.dimen.swipe_round_text_stroke),
                    textPrefs.getInt("buttoncolor",
                            textContext.getResources().getInteger(R.integer.default_buttoncolor)));
            textDrawable.setColor(ContextCompat.getColor(textContext, android.R.color.transparent));
            swipeButton.setSlidingButtonBackground(textDrawable);

            // Turned off only in the case where activating the button opens the picker instead of
            // dialing.
            if ((null != selectedPrefix) && prefs.getBoolean("show_prefix_dialog", false)) {
                swipeButton.setHasActivationState(false);
            }

            // Swipe activation is handled by a new PrefixResultListener, not by
            // prefixPickerListener.
            swipeButton.setOnActiveListener(new PrefixResultListener(this));
        } else {
            callFab = findViewById(R.id.FAB_CALL);
            callFab.setVisibility(View.VISIBLE);

            callFab.setBackgroundTintList(ColorStateList.valueOf(prefs.prefs.getInt("buttoncolor",
                    prefs.context.getResources().getInteger(R.integer.default_buttoncolor))));

            callFab.setOnClickListener(new ActionClickListener(this, 1));
        }

        // 名前表示
        nameView = findViewById(R.id.TV_NAME);
        nameView.setTextColor(prefs.getTextColor());

        // 電話番号表示
        phoneView = findViewById(R.id.TV_PHONE);
        phoneView.setTextColor(prefs.getTextColor());

        // 自動整形
        phoneView.setText(PhoneNumberUtils.formatNumber(phoneNumber));

        // アイコン
        ImageView iconView = findViewById(R.id.IV_ICON);
        iconView.setVisibility(prefs.getBoolean("show_photo", true) ? View.VISIBLE : View.GONE);

        // Preview mode skips the contact lookup, so ImageLoadTask does not run.
        if (previewMode) {
            nameView.setText(R.string.str_preview_name);
            phoneView.setText(R.string.str_preview_phone);
        } else {
            // 連絡先取得
            AppExecutors.ExecutorsHolder.instance.diskIo.execute(
                    new ImageLoadTask(this, ImageLoadTask.CONTACT_LOOKUP, iconView));
        }

        // キャンセル
        Button cancelButton = findViewById(R.id.B_CANCEL);
        cancelButton.setTextColor(prefs.getTextColor());
        // The cancel button is hidden unless show_cancel is on.
        cancelButton.setVisibility(prefs.getBoolean("show_cancel", false) ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new ActionClickListener(this, 2));

        // 受信する
        IntentFilter closeDialogsFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Both receivers are registered only on this full path, and onDestroy unregisters them.
        registerReceiver(dialogCloseReceiver, closeDialogsFilter);
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    public void finish() {
        // Every close path, including the handler and both receivers, goes through this override,
        // so none of them plays an exit animation.
        super.finish();

        // 画面遷移のアニメーションを無効にする
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        // Repeated on resume so that the enter animation is suppressed as well.
        super.onResume();

        // 画面遷移のアニメーションを無効にする
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // レシーバー削除
        try {
            // Each unregister has its own try block because an early finish in onCreate leaves
            // both receivers unregistered.
            unregisterReceiver(dialogCloseReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
        }

        // ハンドラ削除
        try {
            // Removing the queued timeout leaves no pending finish once the activity is destroyed.
            if (null != autoCancelHandler) {
                autoCancelHandler.removeMessages(0);
                autoCancelHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * prefixType 0 records the "call" flag, vibrates, starts ServicePhoneState and places an
     * ACTION_CALL. Type 1 opens a VIEW URL built from url_line_out with "81" and the number. Type
     * 2 opens ACTION_DIAL limited to one package. Any other type dials nothing. In every case,
     * including preview mode and failures, the activity finishes at the end.
     */
    public void dialNumber(final String number, final int prefixType) {
        if (!previewMode) {
            try {
                if (prefixType == 0) {
                    // 発信
                    new PreferencesWrapper(getApplicationContext()).preferences.putBoolean("call", true);
                    PhoneNumberUtils.vibrateOnStart(getApplicationContext());

                    // 内部でサービスを起動
                    ServicePhoneState.startWithNumber(getApplicationContext(), number);

                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number,
                            null));

                    startActivity(callIntent);
                } else if (prefixType == 1) {
                    // LINE OUT
                    Intent lineOutIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(getString(R.string.url_line_out), "81", number)));
                    lineOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(lineOutIntent);
                } else if (prefixType == 2) {
                    // RCS
                    Intent rcsIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                    // setPackage limits the intent to that single app. If the app is not
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // below.
                    rcsIntent.setPackage("jp.co.rakuten.mobile.rcs");
                    rcsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(rcsIntent);
                }

                // 画面遷移アニメオフ
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    public void startCall() {
        // When a prefix exists and the picker preference is on, the choice is left to the dialog.
        // Otherwise the call goes straight out.
        if ((null != selectedPrefix) && prefs.getBoolean("show_prefix_dialog", false)) {
            prefixPickerPending = true;

            showPrefixPicker();
        } else {
            // Without a prefix the mode is 0, which gives a plain ACTION_CALL in dialNumber.
            int prefixType = (null != selectedPrefix) ? selectedPrefix.mode : 0;

            // プレフィックスを付ける
            String number = PhoneNumberUtils.applyPrefix(selectedPrefix, phoneNumber);

            dialNumber(number, prefixType);
        }
    }

    /**
     * Cancels the auto-cancel timeout so the screen stays open while the user chooses. It
     * classifies the number as mobile or not with libphonenumber and filters the five saved prefix
     * slots by that class and by 184/186. It then appends a "none" entry and shows
     * PrefixPickerFragment with the displayed name and phone text.
     */
    public void showPrefixPicker() {
        try {
            if (null != autoCancelHandler) {
                autoCancelHandler.removeMessages(0);
                autoCancelHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 番号種別を判定する（固定 or 携帯）
        String number = phoneNumber.replaceAll("-", "");

        // 184プレフィックスだったら外す
        // 対象の電話番号から184/186プレフィックスを外した上でプレフィックス追加をする
        boolean isNumbered = false;
        if (number.startsWith("184") || number.startsWith("186")) {
            number = number.substring(3);
            isNumbered = true;
        }

        // If parsing fails, 12 is kept. Because it is not 1, the number is treated as non-mobile
        // below.
        int numberType = 12;

        try {
            PhoneNumberUtil helper = PhoneNumberUtil.getInstance();
            // Parsing uses the default locale's country as the region. Ordinal 1 is
            // PhoneNumberType.MOBILE.
            numberType = helper.getNumberType(helper.parse(number, Locale.getDefault().getCountry())).ordinal();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // ダイアログ分のリストを作り直す
        ArrayList<PrefixEntry> list = new ArrayList<PrefixEntry>(6);

        // 登録されたプレフィックスを追加する
        for (int i = 1; i <= 5; i++) {
            // A slot is skipped only when its number is empty and its mode is 0 or less, so a slot
            // with a mode but no number is still listed.
            if (TextUtils.isEmpty(prefs.getPrefixNo(i)) && (prefs.getPrefixMode(i) <= 0)) {
                continue;
            }

            // ハイフンを外す
            String preNo = prefs.getPrefixNo(i).replaceAll("-", "");

            // 184を使用する場合、プレフィックスに184が含まれていたら無効化する
            if (isNumbered && (preNo.startsWith("184") || preNo.startsWith("186"))) {
                continue;
            }

            // 種別判定
            switch (prefs.getPrefixType(i)) {
                case 1: {
                    if (numberType == 1) {
                        continue;
                    }
                    break;
                }
                case 2: {
                    if (numberType != 1) {
                        continue;
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            PrefixEntry entry = new PrefixEntry();
            entry.mode = prefs.getPrefixMode(i);
            entry.name = prefs.getPrefixName(i);
            // The entry keeps the number exactly as saved, hyphens included; preNo is used only
            // for the check above.
            entry.number = prefs.getPrefixNo(i);
            entry.type = prefs.getPrefixType(i);
            entry.omitZero = prefs.isPrefixOmitZero(i);
            list.add(entry);
        }

        // 無効を追加する
        {
            // The "none" entry, with mode 0 and an empty number, is always the last item.
            PrefixEntry entry = new PrefixEntry();
            entry.mode = 0;
            entry.name = getString(R.string.str_none);
            entry.number = "";
            entry.type = 0;
            entry.omitZero = false;
            list.add(entry);
        }

        // ダイアログを表示する
        PrefixPickerFragment fragment = new PrefixPickerFragment();
        Bundle args = new Bundle();
        args.putString("name", nameView.getText().toString());
        args.putString("phone", phoneView.getText().toString());
        args.putParcelableArrayList("list_prefix", list);
        fragment.setArguments(args);
        // The result of the dialog is delivered to prefixPickerListener.
        DialogHelper.showDialog(getSupportFragmentManager(), fragment, "DIALOG_PREFIX_PICKER", this, prefixPickerListener);
    }

    /**
     * NEW_TASK allows a start from a context that is not an Activity, and CLEAR_TASK replaces any
     * task this activity already has.
     */
    public static void start(Context context, String phoneNumber, boolean previewMode) {
        Intent intent = new Intent(context, ActivityCallConfirm.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra("preview", previewMode);
        context.startActivity(intent);
    }

    /**
     * The WeakReference means a queued message does not keep the activity alive. The no-argument
     * Handler constructor binds to the looper of the creating thread, which is the main thread in
     * onCreate. Every message that arrives finishes the activity if it still exists.
     */
    public static final class AutoCancelHandler extends Handler {
        public final WeakReference<Activity> activityRef;

        public AutoCancelHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            activity.finish();
        }
    }
}
