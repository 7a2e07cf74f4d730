package app.preference.android;

import android.content.Context;

import app.preference.PreferenceStore;
import app.storage.ProviderStorage;

/**
 * This is the PreferenceStore implemented for Android
 * storage side is implemented as a ProviderStorage
 */
public class AndroidPreferenceStore extends PreferenceStore<ProviderStorage> {

    /**
     * The base constructor checks the stored version before this constructor returns.
     */
    public AndroidPreferenceStore(Context context) {
        super(new ProviderStorage(context));
    }

    /**
     * No migration work is done on upgrade or downgrade.
     */
    @Override
    public void onUpgrade(int oldVersion, final int newVersion) {
    }

    @Override
    public void onDowngrade(int oldVersion, final int newVersion) {
    }
}
