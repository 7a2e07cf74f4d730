/*
 * Holds a context and two provider URIs, which StorageContract builds once at construction for
 * "preferences" and "internal_preferences".
 */
package app.storage;

import android.content.Context;
import android.net.Uri;

public final class StorageUris {

    /**
     * Not final, because ProviderStorage reassigns it to the application context before building
     * each URI.
     */
    public Context context;
    public final Uri preferencesUri;
    public final Uri internalPreferencesUri;

    public StorageUris(Context context) {
        this.context = context;


        preferencesUri = StorageContract.buildContentUri(context, "preferences");
        internalPreferencesUri = StorageContract.buildContentUri(context, "internal_preferences");
    }
}
