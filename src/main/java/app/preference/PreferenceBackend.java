package app.preference;

/**
 * The backend used for preference storage
 *
 * @param <T> the wrapped type used by the backend
 */
public interface PreferenceBackend<T> {
}
