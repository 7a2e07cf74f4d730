/*
 * Receives a suspended computation's result through resumeWith and exposes its context.
 */
package coroutines.context;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
