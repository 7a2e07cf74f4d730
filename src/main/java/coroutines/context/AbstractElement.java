/*
 * Base for a context element that is itself a one-entry context. Lookups and removals compare the
 * requested key with the key fixed at construction, and plus folds the other context onto this
 * one.
 */
package coroutines.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    /**
     * Calls operation exactly once, with this element as the only entry.
     */
    @Override // coroutines.context.CoroutineContext
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return operation.invoke(initial, this);
    }

    public CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        return CoroutineContext.CoroutineContextDefaults.plus(this, coroutineContext);
    }

    public AbstractElement(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    /**
     * Returns this element when the keys are equal by equals, otherwise null.
     */
    @Override // coroutines.context.CoroutineContext
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return (E) CoroutineContext.Element.ElementDefaults.getElement(this, key);
    }

    @Override // coroutines.context.CoroutineContext.Element
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    /**
     * Yields the empty context when the key matches, otherwise this element unchanged.
     */
    @Override // coroutines.context.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.ElementDefaults.minusElementKey(this, key);
    }
}
