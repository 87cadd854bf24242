package sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Each static method here hides the one with the same signature inherited from SequenceUtils and
 * only forwards to it.
 */
public final class Sequences extends SequenceUtils {

    /**
     * Returns a sequence from a given [iterator]. The sequence can be iterated only once.
     *
     */
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        // The result hands out the given iterator, so it can be consumed once; a second iteration
        // throws IllegalStateException.
        return SequenceBuilder.asSequence(iterator);
    }

    /**
     * Returns an [Iterable] instance that wraps the original sequence returning its elements when being iterated.
     */
    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return SequenceUtils.asIterable(sequence);
    }

    /**
     * Returns a sequence which invokes the function [transform] on each element of the given sequence.
     */
    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        // Lazy: transform runs only while the result is iterated.
        return SequenceUtils.map(sequence, transform);
    }

    /**
     * Returns a [List] containing all elements of the original sequence.
     */
    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        // Reads the whole sequence at call time.
        return SequenceUtils.toList(sequence);
    }
}
