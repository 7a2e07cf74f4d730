/*
 * Key built on a base key, which narrows general elements to E through a supplied cast function.
 */
package coroutines.context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final Function1<CoroutineContext.Element, E> safeCast;
    public final CoroutineContext.Key<?> topKey;

    public AbstractKey(CoroutineContext.Key<B> key, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(key, "baseKey");
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        // Collapses chains: a key built on another AbstractKey takes over that key's topKey, so
        // every level points at the first base that is not an AbstractKey.
        this.topKey = key instanceof AbstractKey ? ((AbstractKey) key).topKey : key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.invoke(element);
    }
}
