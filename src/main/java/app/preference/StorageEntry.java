package app.preference;

/**
 * One stored preference row, as read back from the content provider.
 */
public final class StorageEntry {

    /**
     * The stored text, or null when the row holds none.
     */
    public final String value;

    public StorageEntry(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "StorageEntry{value='" + value + "'}";
    }
}
