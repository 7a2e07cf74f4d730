/*
 * Static helpers for call handling. They choose and apply a dialing prefix from five stored prefix
 * slots, match numbers against twenty-slot exclusion lists, format numbers and durations, run
 * vibration and end-of-call effects, open system settings pages and download an update package.
 * findPrefix picks the PrefixEntry for a dialed number and applyPrefix builds the final number
 * from it; both strip dashes first and keep a leading 184 or 186 at the front. Most helpers catch
 * and log their own exceptions.
 */
package util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;

import app.chip.WorkCompat;
import app.compat.LayoutCompat;
import app.core.AppExecutors;
import app.core.AppPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import model.PrefixEntry;

import net.zaldatec.new_call_confirm.R;
import net.zaldatec.new_call_confirm.service.ServicePhoneState;
import net.zaldatec.new_call_confirm.ui.ActivitySetting;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import tasks.ImageLoadTask;

public final class PhoneNumberUtils {

    /**
     * Always logs the stack trace. Only an exception with a non-empty message is shown to the
     * user, by posting an ImageLoadTask in error-toast mode to the main-thread executor, and any
     * failure while doing so is swallowed.
     */
    public static void reportError(Context context, Exception exception) {
        try {
            exception.printStackTrace();
            if (TextUtils.isEmpty(exception.getMessage())) {
                return;
            }

            AppExecutors.ExecutorsHolder.instance.mainThread.execute(
                    new ImageLoadTask(context, ImageLoadTask.ERROR_TOAST, exception));
        } catch (Exception ignored) {
        }
    }

    public static void openDeveloperPage(ActivitySetting activity, String developerName) {
        try {
            // The developer name is substituted into a format string resource to build the store
            // page address.
            Intent intent = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(String.format(activity.getString(R.string.url_market_developer), developerName)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void openAppSettings(FragmentActivity activity) {
        try {
            Intent intent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + activity.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @SuppressLint({"BatteryLife"})
    public static void requestIgnoreBattery(FragmentActivity activity) {
        PowerManager powerManager = LayoutCompat.getPowerManager(activity);
        if (powerManager == null) {
            return;
        }

        try {
            // An app that is already exempt gets no prompt; otherwise the system dialog asks the
            // user to exempt this package.
            if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                return;
            }

            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception ignored) {
        }
    }

    public static String formatNumber(String phoneNumber) {
        try {
            PhoneNumberUtil helper = PhoneNumberUtil.getInstance();
            // Parses with the default locale's country as the region for numbers without a country
            // code, and formats in NATIONAL style; input that cannot be parsed is returned
            // unchanged.
            return helper.format(helper.parse(phoneNumber, Locale.getDefault().getCountry()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (Exception exception) {
            exception.printStackTrace();
            return phoneNumber;
        }
    }

    /**
     * Returns the prefix entry to use for phoneNumber, or null when none applies. Numbers that
     * start with a listed special prefix, or are in exclusion list 2, get null. skipNa leaves out
     * every slot whose mode is non-zero. When skipNa is false and the initial_none preference
     * (default true) is set, the matched entry is overwritten in place into a none entry with mode
     * 0 and an empty number.
     */
    public static PrefixEntry findPrefix(Context context, String phoneNumber, boolean skipNa) {
        PrefixEntry matchedPrefix = null;
        if (phoneNumber != null) {
            AppPreferences preferences = new AppPreferences(context);
            String cleanNumber = phoneNumber.replaceAll("-", "");
            // Numbers of four digits or less and service numbers never get a prefix
            boolean specialAllowed = false;
            if (cleanNumber.length() > 4) {
                specialAllowed = true;
                String[] blockedPrefixes = {"0120", "0570", "0800", "0180", "#", "*"};
                for (String blockedPrefix : blockedPrefixes) {
                    if (cleanNumber.startsWith(blockedPrefix)) {
                        specialAllowed = false;
                        break;
                    }
                }
            }

            if (specialAllowed) {
                // Exclusion list 2 is the prefix exclusion list, the same one that describeCount
                // and containsNumber read for any type other than 0 and 1.
                specialAllowed = !containsNumber(2, context, cleanNumber);
            }

            if (specialAllowed) {
                boolean callerIdPrefixPresent = false;
                // A leading 184 or 186 is removed before type detection and prefix comparison; for
                // example, 1840312345678 is checked as 0312345678.
                if (cleanNumber.startsWith("184") || cleanNumber.startsWith("186")) {
                    cleanNumber = cleanNumber.substring(3);
                    callerIdPrefixPresent = true;
                }

                int phoneType;
                try {
                    PhoneNumberUtil helper = PhoneNumberUtil.getInstance();
                    // The ordinal of libphonenumber's PhoneNumberType, where 1 is MOBILE. A parse
                    // failure sets 12, which never counts as mobile.
                    phoneType = helper.getNumberType(helper.parse(cleanNumber, Locale.getDefault().getCountry())).ordinal();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    phoneType = 12;
                }

                boolean prefixFound = false;
                // Slots 1 to 5 are scanned in order. A slot counts only if it has a number or a
                // non-zero mode, and the first slot whose type fits wins; later slots cannot
                // replace it.
                for (int index = 1; index <= 5; index++) {
                    if (!TextUtils.isEmpty(preferences.getPrefixNo(index)) || preferences.getPrefixMode(index) > 0) {
                        String prefixNumber = preferences.getPrefixNo(index).replaceAll("-", "");
                        // A mode-0 slot whose number the dialed number already starts with stops
                        // the scan and yields null, even if an earlier slot had matched.
                        if (preferences.getPrefixMode(index) == 0) {
                            if (cleanNumber.startsWith(prefixNumber)) {
                                matchedPrefix = null;
                                specialAllowed = false;
                                break;
                            }
                        } else if (skipNa) {
                            continue;
                        }

                        // Once a 184 or 186 has been stripped, slots whose own number starts with
                        // 184 or 186 are not used.
                        if (!callerIdPrefixPresent || (!prefixNumber.startsWith("184") && !prefixNumber.startsWith("186"))) {
                            int prefixType = preferences.getPrefixType(index);
                            // Slot type 1 accepts only non-mobile numbers, type 2 only mobile
                            // ones, and any other type accepts both.
                            boolean typeMatches = prefixType == 1 ? phoneType != 1 : prefixType != 2 || phoneType == 1;
                            if (typeMatches && !prefixFound) {
                                matchedPrefix = new PrefixEntry();
                                matchedPrefix.mode = preferences.getPrefixMode(index);
                                matchedPrefix.name = preferences.getPrefixName(index);
                                matchedPrefix.number = preferences.getPrefixNo(index);
                                matchedPrefix.type = preferences.getPrefixType(index);
                                matchedPrefix.omitZero = preferences.isPrefixOmitZero(index);
                                prefixFound = true;
                            }
                        }
                    }
                }

                // From here on, specialAllowed true means a slot was chosen, which guarantees that
                // matchedPrefix is set for the step below.
                if (!prefixFound) {
                    specialAllowed = false;
                }
            }

            if (!skipNa && specialAllowed && preferences.getBoolean("initial_none", true)) {
                matchedPrefix.mode = 0;
                matchedPrefix.name = context.getString(R.string.str_none);
                matchedPrefix.number = "";
                matchedPrefix.type = 0;
                matchedPrefix.omitZero = false;
            }
        }

        return matchedPrefix;
    }

    public static void vibrate(Context context, int duration) {
        // A zero or negative duration, in milliseconds, means vibration is off.
        if (duration <= 0) {
            return;
        }

        Vibrator vibrator;
        // API 31 and later reach the vibrator through VibratorManager. The branches below use the
        // richest call that the running version offers, and tag the vibration as notification use
        // where attributes exist.
        if (Build.VERSION.SDK_INT >= 31) {
            vibrator = ((VibratorManager) context.getSystemService("vibrator_manager"))
                    .getDefaultVibrator();
        } else {
            vibrator = (Vibrator) context.getSystemService("vibrator");
        }

        if (vibrator == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 33) {
            vibrator.vibrate(
                    VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE),
                    new VibrationAttributes.Builder()
                            .setUsage(VibrationAttributes.USAGE_NOTIFICATION)
                            .build());
        } else if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(
                    VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE),
                    WorkCompat.setUsageNotification(
                            WorkCompat.setContentTypeSonification(
                                    new AudioAttributes.Builder())).build());
        } else if (Build.VERSION.SDK_INT >= 21) {
            vibrator.vibrate(
                    duration,
                    WorkCompat.setUsageNotification(
                            WorkCompat.setContentTypeSonification(
                                    new AudioAttributes.Builder())).build());
        } else {
            vibrator.vibrate(duration);
        }
    }

    public static void vibrateOnStart(Context context) {
        try {
            // The duration is stored as a string preference; a non-numeric value throws
            // NumberFormatException, which is caught and logged, so nothing vibrates.
            vibrate(
                    context,
                    Integer.parseInt(
                            context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                                    .getString("vibrate_str", context.getString(R.string.default_vibrate_str))));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void finishCallEffects(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            // The end vibration runs first. A non-numeric duration lands in the outer catch, which
            // also skips the home-screen launch that otherwise follows when end_home is set
            // (default true).
            vibrate(context, Integer.parseInt(preferences.getString("vibrate_end", context.getString(R.string.default_vibrate_end))));
            if (preferences.getBoolean("end_home", true)) {
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Starts the phone-state watcher once the permissions are in place (and again at boot), with no number to time
    public static void onPermissionsGranted(Context context) {
        ServicePhoneState.startWithNumber(context, null);
    }

    /**
     * A slot with a number shows its name; an empty slot shows the empty label when its mode is 0,
     * and its name otherwise.
     */
    public static String describeName(FragmentActivity activity, int prefixIndex) {
        AppPreferences preferences = new AppPreferences(activity);
        if (!TextUtils.isEmpty(preferences.getPrefixNo(prefixIndex))) {
            return preferences.getPrefixName(prefixIndex);
        }

        if (preferences.getPrefixMode(prefixIndex) == 0) {
            return activity.getString(R.string.str_empty);
        }

        return preferences.getPrefixName(prefixIndex);
    }

    /**
     * Counts the non-empty slots 1 to 20 of the list chosen by type: 0 is general exclusions, 1 is
     * talk-timer exclusions, and anything else is prefix exclusions. For 3 filled slots it returns
     * 3 followed by the count suffix string.
     */
    public static String describeCount(FragmentActivity activity, int type) {
        int count = 0;
        AppPreferences preferences = new AppPreferences(activity);
        for (int index = 1; index <= 20; index++) {
            String number;
            if (type == 0) {
                number = preferences.getExclusionNumber(index);
            } else if (type == 1) {
                number = preferences.getExclusionNumberTalkTimer(index);
            } else {
                number = preferences.getExclusionNumberPrefix(index);
            }

            if (!TextUtils.isEmpty(number)) {
                count++;
            }
        }

        if (count == 0) {
            return activity.getString(R.string.str_empty);
        }

        return count + activity.getString(R.string.str_cnt);
    }

    /**
     * Uses the same type mapping as describeCount. Dashes are removed on both sides and the match
     * must be exact, so 090-1234 equals 0901234, but 0901234 does not match a stored 901234.
     */
    public static boolean containsNumber(int type, Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        String cleanNumber = phoneNumber.replaceAll("-", "");
        if (TextUtils.isEmpty(cleanNumber)) {
            return false;
        }

        AppPreferences preferences = new AppPreferences(context);
        for (int index = 1; index <= 20; index++) {

            String value;
            if (type == 0) {
                value = preferences.getExclusionNumber(index);
            } else if (type == 1) {
                value = preferences.getExclusionNumberTalkTimer(index);
            } else {
                value = preferences.getExclusionNumberPrefix(index);
            }

            if (!TextUtils.isEmpty(value) && cleanNumber.equals(value.replaceAll("-", ""))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the number unchanged when there is no entry, the entry has no number, or the number
     * is null. Otherwise it keeps a leading 184 or 186 in front, drops a leading plus, and drops
     * one leading zero when omitZero is set; the entry number is inserted as stored. Example:
     * entry 0037 with omitZero and input 184-090-1234 gives 184 + 0037 + 901234 = 1840037901234.
     */
    public static String applyPrefix(PrefixEntry prefixEntry, String phoneNumber) {
        if (prefixEntry == null
                || TextUtils.isEmpty(prefixEntry.number)
                || phoneNumber == null) {
            return phoneNumber;
        }

        String cleanNumber = phoneNumber.replaceAll("-", "");
        String callerIdPrefix = "";
        if (cleanNumber.startsWith("184") || cleanNumber.startsWith("186")) {
            callerIdPrefix = cleanNumber.substring(0, 3);
            cleanNumber = cleanNumber.substring(3);
        }

        if (cleanNumber.startsWith("+")) {
            cleanNumber = cleanNumber.substring(1);
        }

        if (cleanNumber.startsWith("0") && prefixEntry.omitZero) {
            cleanNumber = cleanNumber.substring(1);
        }

        return callerIdPrefix + prefixEntry.number + cleanNumber;
    }

    /**
     * Returns null for no entry. An entry with a non-zero mode is described by its name alone; a
     * mode-0 entry gets a Prefix label with its name, its number or both, for example Prefix A
     * (0037).
     */
    public static String describePrefix(PrefixEntry prefixEntry) {
        if (prefixEntry == null) {
            return null;
        }

        if (prefixEntry.mode != 0) {
            return prefixEntry.name;
        }

        if (TextUtils.isEmpty(prefixEntry.name)) {
            return "Prefix " + prefixEntry.number;
        }

        if (TextUtils.isEmpty(prefixEntry.number)) {
            return "Prefix " + prefixEntry.name;
        }

        return "Prefix " + prefixEntry.name + " (" + prefixEntry.number + ")";
    }

    /**
     * Adds minutes and two-digit seconds once a full minute is reached: 125 gives 2, the minute
     * label, 05 and the second label, while 45 gives 45 and the second label only.
     */
    public static String formatDuration(FragmentActivity activity, int durationSeconds) {
        int minutes = durationSeconds / 60;
        int seconds = durationSeconds % 60;
        if (minutes > 0) {
            return minutes
                    + activity.getString(R.string.str_min)
                    + String.format(Locale.getDefault(), "%1$02d", seconds)
                    + activity.getString(R.string.str_sec);
        }

        return seconds + activity.getString(R.string.str_sec);
    }

    /**
     * Reads the download address from the update_url preference, falling back to a built-in
     * default. It copies the response into apk under the cache directory in 5120-byte chunks,
     * overwriting any earlier download, with 30-second read and connect timeouts. Any error,
     * checked ones included, reaches the caller unchanged through rethrow.
     */
    public static File downloadApk(FragmentActivity activity) {
        try {
            URL url = new URL(PreferenceManager.getDefaultSharedPreferences(activity).getString("update_url", "https://apps.example/apk/net.sample_dev.new_call_confirm.apk"));
            URLConnection urlConnection = url.openConnection();
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);

            File updateDir = new File(activity.getCacheDir(), "apk");
            // A missing directory that cannot be created aborts the download with an IOException.
            if (!updateDir.exists() && !updateDir.mkdirs()) {
                throw new IOException();
            }

            File updateFile = new File(updateDir, "net.sample_dev.new_call_confirm.apk");
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 5120);
            FileOutputStream fileOutputStream = new FileOutputStream(updateFile);
            byte[] buffer = new byte[5120];

            while (true) {
                int size = bufferedInputStream.read(buffer);
                if (size == -1) {
                    break;
                }

                fileOutputStream.write(buffer, 0, size);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
            return updateFile;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, and adding it there also meets the rule from API 31 that
     * each PendingIntent declares its mutability. FLAG_UPDATE_CURRENT makes a matching existing
     * PendingIntent take the new extras.
     */
    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= 23) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so a checked exception passes without a throws clause. The RuntimeException return type
        // lets callers write throw rethrow(...), so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
