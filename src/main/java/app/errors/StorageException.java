package app.errors;

/**
 * Unchecked error of the preference storage, such as a write into an UNDEFINED storage.
 */
public class StorageException extends RuntimeException {

    public StorageException(String message) {
        super(message);
    }
}
