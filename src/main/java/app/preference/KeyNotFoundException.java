/*
 * Signals a missing preference key; the format arguments fill the parent's key-not-found message.
 */
package app.preference;

public final class KeyNotFoundException extends PreferenceException {

    public KeyNotFoundException(Object... format) {
        super(format);
    }
}
