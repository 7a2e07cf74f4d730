/*
 * Reads and writes a stored integer version through a content provider. Both methods build the
 * same URI: the internal preferences base, then the inherited moduleName as a path segment when it
 * is set, then "version", then a backup query flag derived from the inherited storageType. The URI
 * goes to StorageClient.query for reading or to StorageClient.write for writing. A type of 1 adds
 * no flag and blocks writing.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import app.enums.EnumUtils;
import app.errors.StorageException;
import app.preference.PreferenceConfig;
import app.preference.PreferenceException;
import app.preference.StorageEntry;

public final class ProviderStorage extends PreferenceConfig {
    public final StorageUris uris;
    public final StorageClient client;

    public final int getVersion() throws PreferenceException {
        StorageUris storageUris = uris;
        storageUris.context = storageUris.context.getApplicationContext();
        Uri.Builder uriBuilder = storageUris.internalPreferencesUri.buildUpon();
        String module = moduleName;
        if (module != null) {
            uriBuilder.appendPath(module);
        }
        uriBuilder.appendPath("version");
        int type = storageType;
        // type 1 is UNDEFINED and carries no backup flag
        if (type != 1) {
            // backup is "true" only when EnumUtils.isEqual matches the type against 2, and "false"
            // for every other defined type.
            uriBuilder.appendQueryParameter("backup", EnumUtils.isEqual(2, type) ? "true" : "false");
        }
        Uri uri = uriBuilder.build();

        ArrayList<StorageEntry> list = client.query(uri);
        // With no rows the version reads as 0. Otherwise the first row's value is parsed, which
        // throws NumberFormatException if it is not an integer.
        if (list.size() == 0) return 0;
        return Integer.valueOf(list.get(0).value);
    }

    public final boolean setVersion(int version) {
        int type = storageType;
        // Checked before the URI is built, so the type check at the backup flag below always
        // passes here.
        if (type == 1) {
            throw new StorageException("writing data into a storage with type UNDEFINED is forbidden. Only Read and delete is allowed.");
        }
        StorageUris storageUris = uris;
        storageUris.context = storageUris.context.getApplicationContext();
        Uri.Builder uriBuilder = storageUris.internalPreferencesUri.buildUpon();
        String module = moduleName;
        if (module != null) {
            uriBuilder.appendPath(module);
        }
        uriBuilder.appendPath("version");
        if (type != 1) {
            uriBuilder.appendQueryParameter("backup", EnumUtils.isEqual(2, type) ? "true" : "false");
        }
        Uri uri = uriBuilder.build();

        String value = String.valueOf(version);
        // The version is stored as its decimal text and read back with Integer.valueOf in
        // getVersion, and the client's result is returned unchanged.
        return client.write(uri, value);
    }

    public ProviderStorage(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.uris = new StorageUris(applicationContext);
        this.client = new StorageClient(applicationContext);
    }
}
