/*
 * Singleton context with no elements: lookups give null, and removals and folds return their input
 * untouched.
 */
package coroutines.context;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * plus and CombinedContextFolder detect emptiness by identity against this instance, not by
     * equals.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    /**
     * Never calls operation, so folding over an empty context leaves initial as the result.
     */
    @Override // coroutines.context.CoroutineContext
    public final <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return initial;
    }

    @Override // coroutines.context.CoroutineContext
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    public final int hashCode() {
        return 0;
    }

    @Override // coroutines.context.CoroutineContext
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
