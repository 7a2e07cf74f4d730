/*
 * Column names and uri building shared by the storage provider and StorageClient; buildContentUri
 * adds only the table segment, and the provider needs module and key segments after it before it
 * accepts a write.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Names shared by {@link StorageProvider} and its clients.
 */
public final class StorageContract {

    /**
     * Column names of both tables; the provider creates its tables with these and StorageClient
     * reads VALUE back by this name.
     */
    public static final String MODULE = "MODULE";
    public static final String KEY = "KEY";
    public static final String VALUE = "VALUE";

    /**
     * The provider's authority is "&lt;packageName&gt;.storage".
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".storage";
    }

    /**
     * content://&lt;packageName&gt;.storage/&lt;name&gt;
     */
    public static Uri buildContentUri(Context context, String name) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority(context))
                .appendPath(name)
                .build();
    }
}
