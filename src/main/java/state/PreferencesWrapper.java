package state;

import android.content.Context;

import app.core.AppDatabaseHelper;

/**
 * アプリ内で一つの状態ストア ({@link AppDatabaseHelper}) を渡す。
 */
public final class PreferencesWrapper {

    /**
     * The app's single state store, made on first use from the application context.
     */
    public final AppDatabaseHelper preferences;

    public PreferencesWrapper(Context context) {
        synchronized (AppDatabaseHelper.class) {
            if (AppDatabaseHelper.instance == null) {
                AppDatabaseHelper.instance = new AppDatabaseHelper(context.getApplicationContext());
            }
            preferences = AppDatabaseHelper.instance;
        }
    }
}
