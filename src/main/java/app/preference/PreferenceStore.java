/*
 * Reads and writes boolean preferences for one module through a ProviderStorage, building a
 * preferences URI from the module name, the key and a backup query flag. Before writing, it
 * reconciles the stored schema version with its own version 1, calling the subclass upgrade or
 * downgrade hook when they differ, and marks itself initialized once that succeeds. Reads do not
 * depend on that check, while writes retry it and are dropped until it succeeds.
 */
package app.preference;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.storage.ProviderStorage;
import app.storage.StorageUris;

import app.errors.StorageException;

import app.enums.EnumUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A PreferenceStore provide access to the preferences for a module
 * (see {@link PreferenceConfig#moduleName}}.
 * a module can apply some different value for a same key
 * depending on the storage type (see {@link PreferenceConfig#storageType}})
 *
 * @param <T> the storage type
 */
public abstract class PreferenceStore<T extends PreferenceConfig> {

    /**
     * Source of module name, storage type, URIs and provider client for every read and write.
     */
    public final ProviderStorage storage;
    /**
     * Always 1; putBoolean passes it back to ensureVersion when retrying.
     */
    public final int version;

    // flag to note if the version is up-to-date
    public boolean initialized;

    /**
     * Create a preference storage
     *
     * @param storage implementation of storage
     */
    public PreferenceStore(ProviderStorage storage) {
        this.storage = storage;
        this.version = 1;
        this.initialized = false;
        // Runs the version check at once; if it fails, initialized stays false and the next
        // putBoolean retries. Because this can call onUpgrade or onDowngrade, those hooks run
        // before any subclass constructor body, so they must not rely on subclass fields.
        ensureVersion(1);
    }


    public final boolean getBoolean(String key)
            throws KeyNotFoundException {
        StorageUris uris = storage.uris;
        // Each read and write replaces the shared StorageUris context with its application
        // context.
        uris.context = uris.context.getApplicationContext();
        Uri.Builder builder = uris.preferencesUri.buildUpon();
        String moduleName = storage.moduleName;
        // A null module name puts the key directly under the preferences URI.
        if (moduleName != null) {
            builder.appendPath(moduleName);
        }
        builder.appendPath(key);
        int storageType = storage.storageType;
        // Type 1 adds no backup parameter; any other type adds backup=true when
        // EnumUtils.isEqual(2, storageType) holds, else backup=false.
        if (storageType != 1) {
            builder.appendQueryParameter("backup", EnumUtils.isEqual(2, storageType) ? "true" : "false");
        }
        Uri uri = builder.build();
        List<StorageEntry> list;
        try {
            // A provider failure is treated as no rows, so it ends in KeyNotFoundException instead
            // of propagating the PreferenceException.
            list = storage.client.query(uri);
        } catch (PreferenceException e) {
            list = new ArrayList<>();
        }
        int size = list.size();
        // Duplicate rows are logged but not rejected; the first row is used.
        if (size > 1) {
            TrayLog.warn("found more than one item for key '" + key + "' in module " + moduleName
                    + ". This can be caused by using the same name for a device and user specific preference.");
            for (int i = 0; i < list.size(); i++) {
                Log.d("Tray", "item #" + i + " " + list.get(i));
            }
        }
        StorageEntry value = size > 0 ? list.get(0) : null;
        // Covers both an empty result and a null first entry.
        if (value == null) {
            throw new KeyNotFoundException(key);
        }
        // parseBoolean gives true only for "true" in any letter case; any other stored text,
        // including null, reads as false.
        return Boolean.parseBoolean(value.value);
    }


    public final void putBoolean(String key, final boolean value) {
        // Retries a failed version check; if it fails again the write returns without any error,
        // so the caller cannot tell the value was not stored.
        if (!initialized) {
            ensureVersion(version);
        }
        if (!initialized) {
            return;
        }
        TrayLog.debug("put '" + key + "=" + value + "' into " + this);
        // A null or empty key is rejected only after the version check and the debug log.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Preference key value cannot be empty.");
        }
        int storageType = storage.storageType;
        // Type 1 stores are read-only here, so by the later storageType != 1 test the backup
        // parameter is always added.
        if (storageType == 1) {
            throw new StorageException("writing data into a storage with type UNDEFINED is forbidden. Only Read and delete is allowed.");
        }
        // Stored as "true" or "false", the forms getBoolean parses back.
        String data = String.valueOf(value);
        StorageUris uris = storage.uris;
        uris.context = uris.context.getApplicationContext();
        Uri.Builder builder = uris.preferencesUri.buildUpon();
        String moduleName = storage.moduleName;
        if (moduleName != null) {
            builder.appendPath(moduleName);
        }
        builder.appendPath(key);
        if (storageType != 1) {
            builder.appendQueryParameter("backup", EnumUtils.isEqual(2, storageType) ? "true" : "false");
        }
        Uri uri = builder.build();
        storage.client.write(uri, data);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + "(@"
                + Integer.toHexString(this.hashCode()) + "){"
                + "name=" + this.storage.moduleName
                + '}';
    }


    /**
     * Synchronized on this store so two calls cannot interleave the version read, hook and save.
     * Example: stored 3 and requested 1 calls onDowngrade(3, 1) then saves 1; stored 1 and
     * requested 1 only sets initialized.
     */
    public final synchronized void ensureVersion(int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        try {
            int oldVersion = this.storage.getVersion();
            if (oldVersion != version) {
                // Stored version 0 marks a store never versioned, so the version is saved without
                // calling either hook.
                if (oldVersion == 0) {
                    TrayLog.debug("create " + this + " with initial version 0");
                    this.storage.setVersion(version);
                } else if (oldVersion > version) {
                    TrayLog.debug("downgrading " + this + "from "
                            + oldVersion + " to " + version);
                    // The hook runs before the new version is saved; if saving throws
                    // PreferenceException, initialized stays false and a later call runs the hook
                    // again.
                    onDowngrade(oldVersion, version);
                    this.storage.setVersion(version);
                } else {
                    TrayLog.debug("upgrading " + this + " from "
                            + oldVersion + " to " + version);
                    onUpgrade(oldVersion, version);
                    this.storage.setVersion(version);
                }
            }
            // Reached when versions already match or after the new one is saved.
            initialized = true;
        } catch (PreferenceException e) {
            e.printStackTrace();
            TrayLog.debug("could not change the version, retrying with the next interaction");
        }

    }

    public abstract void onUpgrade(int oldVersion, final int newVersion);

    public abstract void onDowngrade(int oldVersion, final int newVersion);
}
