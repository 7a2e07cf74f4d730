/*
 * Subclasses AndroidPreferenceStore, taking only a Context, and makes any stored version change
 * fatal: its onUpgrade and onDowngrade overrides throw IllegalStateException whatever versions
 * they receive.
 */
package app.core;

import android.content.Context;

import app.preference.android.AndroidPreferenceStore;

/**
 * AppDatabaseHelper クラス
 */
public final class AppDatabaseHelper extends AndroidPreferenceStore {

    /*
     * コンストラクタ
     */
    public AppDatabaseHelper(Context context) {
        super(context);
    }

    @Override
    public final void onUpgrade(int oldVersion, int newVersion) {
        throw new IllegalStateException(
                "Can't upgrade database from version " + oldVersion + " to " + newVersion + ", not implemented.");
    }

    @Override
    public final void onDowngrade(int oldVersion, int newVersion) {
        // The message names the object through its toString, where the upgrade message uses a
        // fixed wording.
        throw new IllegalStateException(
                "Can't downgrade " + this + " from version " + oldVersion + " to " + newVersion);
    }

    /*
     * インスタンス
     */
    public static AppDatabaseHelper instance;
}
