/*
 * Context element type for a job. It is found in a context through the single Key instance, which
 * CombinedContextFolder also looks up.
 */
package coroutines.context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.internal.DispatchedContinuation;

public interface Job extends CoroutineContext.Element {
    int DEFAULT_VALUE = defaultValue();

    static int defaultValue() {
        return 0;
    }

    void suspendWith(Continuation<?> continuation);

    DispatchedContinuation invokeOnCompletion(ContinuationImpl handler);

    final class Key implements CoroutineContext.Key<Job> {
        public static final Key instance = new Key();
    }
}
