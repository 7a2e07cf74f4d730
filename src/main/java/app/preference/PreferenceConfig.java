package app.preference;

public abstract class PreferenceConfig implements PreferenceBackend<StorageEntry> {

    /**
     * Name of the preference module
     */
    public final String moduleName = "call_confirm";

    /**
     * Not 1, so putBoolean accepts writes.
     */
    public final int storageType = 2;
}
