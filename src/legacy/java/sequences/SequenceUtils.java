package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

class SequenceUtils extends SequenceUtilsBase {

    /**
     * Returns an [Iterable] instance that wraps the original sequence returning its elements when being iterated.
     */
    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Nothing is copied: each iterator() call asks the sequence again, so a single-use
        // sequence supports one for-each loop only.
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        };
    }

    /**
     * Returns a sequence which invokes the function [transform] on each element of the given sequence.
     */
    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");

        // No element is read here; transform runs per element only during iteration.
        return new TransformingSequence<>(sequence, transform);
    }

    /**
     * Appends all elements of the sequence to the given [destination] and returns it.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");

        // Drains the sequence completely, so an endless sequence never returns. Existing elements
        // of destination are kept.
        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
            T item = iterator.next();
            destination.add(item);
        }
        // The same destination instance is returned, letting callers pass a fresh collection
        // inline.
        return destination;
    }

    /**
     * Returns a [List] containing all elements of the original sequence.
     */
    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionsKt.h(toMutableList(sequence));
    }

    /**
     * Returns a [MutableList] filled with all elements of this sequence.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A new ArrayList is created per call and filled in iteration order.
        return toCollection(sequence, new ArrayList<>());
    }
}
