/*
 * Reads and writes app settings in one SharedPreferences object, falling back to string and
 * integer resources when a key is missing. Indexed settings append the index to a fixed key stem,
 * so the prefix number at index 2 lives under "prefix_no2". Only index 1 has resource defaults for
 * prefix name and number; other indexes default to an empty string. Each getter reads prefs
 * directly on every call, and putString is the single write path.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import net.zaldatec.new_call_confirm.R;

/**
 * AppPreferences クラス
 */
public final class AppPreferences {

    /*
     * コンストラクタ
     */
    public AppPreferences(Context context) {
        // Reads the default preferences file (the one the settings screens use), private to this app.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
        this.context = context;
    }

    public final int getPrefixMode(int index) {
        String key = "prefix_mode" + index;
        int defaultValue = 0;
        // Read with getInt, so the value must have been stored as an int; SharedPreferences throws
        // ClassCastException if a string sits under this key.
        return this.prefs.getInt(key, defaultValue);
    }

    public final String getPrefixName(int index) {
        String defaultValue = "";
        // Example: getPrefixName(1) with nothing stored returns the default_prefix_name1 resource,
        // while getPrefixName(2) returns "".
        if (index != 1) {
            /*
             * nothing to do
             */
        } else {
            String defaultStr = this.context.getString(R.string.default_prefix_name1);
            defaultValue = defaultStr;
        }

        String key = "prefix_name" + index;
        String prefixName = this.getString(key, defaultValue);
        return prefixName;
    }

    public final String getPrefixNo(int index) {
        String defaultValue = "";
        if (index != 1) {
            /*
             * nothing to do
             */
        } else {
            String defaultStr = this.context.getString(R.string.default_prefix_no1);
            defaultValue = defaultStr;
        }

        String key = "prefix_no" + index;
        String prefixNo = this.getString(key, defaultValue);
        return prefixNo;
    }

    public final int getPrefixType(int index) {
        String key = "prefix_type" + index;
        int defaultValue = 0;
        return this.prefs.getInt(key, defaultValue);
    }

    public final int getTextColor() {
        // The fallback is read from resources on every call, even when a colour is stored.
        int defaultColor = this.context.getResources().getInteger(R.integer.default_textcolor);
        int textColor = this.prefs.getInt("textcolor", defaultColor);
        return textColor;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public final String getDelayTime() {
        String defaultValue = this.context.getString(R.string.default_delay_time);
        // The delay is kept as a string, not a number, so callers must parse it.
        return this.getString("delay_time", defaultValue);
    }

    public final String getExclusionNumber(int index) {
        return this.getString("exclusion_number" + index, "");
    }

    public final String getExclusionNumberPrefix(int index) {
        return this.getString("exclusion_number_prefix" + index, "");
    }

    public final String getExclusionNumberTalkTimer(int index) {
        return this.getString("exclusion_number_talk_timer" + index, "");
    }

    public final HashSet<String> getHeadsetDevices() {
        // SharedPreferences says its returned set must not be modified, so the values are copied
        // into a new HashSet that callers may change.
        Set<String> headsetDevices = this.prefs.getStringSet("headset_device", new HashSet<String>());
        HashSet<String> result = new HashSet<String>(headsetDevices.size());
        result.addAll(headsetDevices);
        return result;
    }

    public final String getNotifyType() {
        return getString("notify_type", "0");
    }

    public final boolean isPrefixOmitZero(int index) {
        // Unlike the prefix name and number, this indexed flag has no resource default; a missing
        // key means false.
        return this.getBoolean("prefix_omit_zero" + index, false);
    }

    public final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public final void setPrefixName(String prefixName, int index) {
        this.putString("prefix_name" + index, prefixName);
    }

    /*
     * 文字列を設定します。
     */
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        // apply commits in memory at once and writes to disk in the background, so a failed disk
        // write is not reported here.
        editor.apply();
    }

    /*
     * プロパティ
     */
    public final SharedPreferences prefs;
    public final Context context;
}
