/*
 * Lets a sequence be iterated only once. iterator atomically swaps the stored sequence for null,
 * so even among concurrent callers only the first gets an iterator and every later call throws
 * IllegalStateException.
 */
package sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

public final class OnceSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> reference;

    public OnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.reference = new AtomicReference<>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        Sequence<T> sequence = reference.getAndSet(null);
        if (sequence ==  null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
