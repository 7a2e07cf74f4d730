/*
 * Fold step that plus uses to merge contexts. Each incoming element replaces any entry with the
 * same key in the accumulated context, and a Job already present is lifted out and passed as the
 * first part of the outermost CombinedContext.
 */
package coroutines.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CombinedContextFolder extends Lambda implements Function2 {
    public static final CombinedContextFolder INSTANCE = new CombinedContextFolder();

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object acc, Object element) {
        CoroutineContext acc2 = (CoroutineContext) acc;
        CoroutineContext.Element element2 = (CoroutineContext.Element) element;
        EmptyCoroutineContext empty;
        CoroutineContext.Element element3 = element2;
        Intrinsics.checkNotNullParameter(acc2, "acc");
        Intrinsics.checkNotNullParameter(element3, "element");
        // Removing the same key first is what lets the newer element override an older one.
        CoroutineContext minusKey = acc2.minusKey(element2.getKey());
        empty = EmptyCoroutineContext.INSTANCE;
        if (minusKey == empty) {
            return element3;
        }
        Job.Key key = Job.Key.instance;
        Job job = minusKey.get(key);
        if (job == null) {
            return new CombinedContext(element2, minusKey);
        }
        // Example: accumulator {Job, A} with incoming B gives CombinedContext(job,
        // CombinedContext(B, A)).
        CoroutineContext minusKey2 = minusKey.minusKey(key);
        if (minusKey2 == empty) {
            return new CombinedContext(job, element3);
        }
        return new CombinedContext(job, new CombinedContext(element2, minusKey2));
    }

    public CombinedContextFolder() {
        super(2);
    }
}
