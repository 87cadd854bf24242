package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

class SequenceBuilder extends SequenceBuilderBase {

    /**
     * Returns a sequence from a given [iterator]. The sequence can be iterated only once.
     *
     */
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        // The anonymous sequence returns the same iterator on every call, so a second pass would
        // just see an exhausted iterator. constrainOnce turns that into an explicit
        // IllegalStateException.
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    /**
     * Given a sequence, allows it to be iterated only once, otherwise throws an [IllegalStateException].
     *
     */
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // An existing OnceSequence is returned as is rather than wrapped again.
        return sequence instanceof OnceSequence ? (OnceSequence<T>) sequence : new OnceSequence<>(sequence);
    }
}
