package com.talnoro.lang;

public class Predicates {

    /**
     * Returns a lazy view. The source is not copied, and the predicate runs during iteration.
     */
    public static <A> Iterable<A> filter(Iterable<A> iterable, Predicate<? super A> include) {
        return new FilteredIterable<A>(iterable, include);
    }

}
