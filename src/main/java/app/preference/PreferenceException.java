/*
 * Checked exception for preference access with three message forms: a formatted key-not-found
 * message, a caller-supplied message, or a fixed provider-failure message wrapping a cause.
 */
package app.preference;

public class PreferenceException extends Exception {

    public PreferenceException(Object... format) {
        // Only the first argument fills %s and any further arguments are ignored; with no
        // arguments String.format throws MissingFormatArgumentException.
        super(String.format("Value for Key <%s> not found", format));
    }

    public PreferenceException(String message) {
        super(message);
    }

    public PreferenceException(Throwable throwable) {
        super("Hard error accessing the ContentProvider", throwable);
    }
}
