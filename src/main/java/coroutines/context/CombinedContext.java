/*
 * Persistent chain of context elements: each node holds one element and points left to an older
 * context, and the chain ends in a context that is not a CombinedContext. get walks from the
 * newest node leftward, fold visits elements from the leftmost to the newest, and minusKey
 * rebuilds only the nodes in front of the removed element, sharing the rest. Nodes are never
 * changed after construction, so sharing left parts between contexts is allowed.
 */
package coroutines.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A context of two or more elements: one element on top of the rest of the context (left).
 */
public final class CombinedContext implements CoroutineContext {
    private final CoroutineContext.Element element;
    private final CoroutineContext left;

    public CombinedContext(CoroutineContext.Element element, CoroutineContext left) {
        Intrinsics.checkNotNullParameter(element, "element");
        Intrinsics.checkNotNullParameter(left, "left");
        this.element = element;
        this.left = left;
    }

    @Override // coroutines.context.CoroutineContext
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Loops instead of recursing, so a long chain does not add stack frames; the tail that is
        // not a CombinedContext answers the last lookup itself.
        CombinedContext cur = this;
        while (true) {
            E e = cur.element.get(key);
            if (e != null) {
                return e;
            }
            CoroutineContext next = cur.left;
            if (!(next instanceof CombinedContext)) {
                return next.get(key);
            }
            cur = (CombinedContext) next;
        }
    }

    @Override // coroutines.context.CoroutineContext
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // The left part is folded first: for new CombinedContext(b, a) the result is
        // operation(operation(initial, a), b).
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override // coroutines.context.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Removing the top element just drops this node; if nothing to the left changed, this same
        // instance is returned, and if the left became empty the lone element stands as the whole
        // context.
        if (this.element.get(key) != null) {
            return this.left;
        }
        CoroutineContext minusKey = this.left.minusKey(key);
        if (minusKey == this.left) {
            return this;
        }
        if (minusKey == EmptyCoroutineContext.INSTANCE) {
            return this.element;
        }
        return new CombinedContext(this.element, minusKey);
    }
}
