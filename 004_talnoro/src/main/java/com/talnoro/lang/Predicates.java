package com.talnoro.lang;

import java.util.Collection;

public class Predicates {

    /**
     * Returns a lazy view. The source is not copied, and the predicate runs during iteration.
     */
    public static <A> Iterable<A> filter(Iterable<A> iterable, Predicate<? super A> include) {
        return new FilteredIterable<A>(iterable, include);
    }

    /**
     * @return a predicate that matches nothing
     */
    public static <A> Predicate<A> none() {
        return new Predicate<A>() {
            public boolean matches(A a) {
                return false;
            }
        };
    }

    /**
     * @return a predicate that matches everything
     */
    public static <A> Predicate<A> all() {
        return new Predicate<A>() {
            public boolean matches(A a) {
                return true;
            }
        };
    }

    public static <A> Predicate<A> not(final Predicate<? super A> predicate) {
        return new Predicate<A>() {
            public boolean matches(A a) {
                return !predicate.matches(a);
            }
        };
    }

    /**
     * @return a predicate that matches the elements of the collection (looked up when asked)
     */
    public static <A> Predicate<A> contains(final Collection<? super A> collection) {
        return new Predicate<A>() {
            public boolean matches(A a) {
                return collection.contains(a);
            }
        };
    }

    /**
     * @return a predicate that matches a value when the predicate matches the function's result
     *         for it
     */
    public static <A, B> Predicate<A> transform(final com.google.common.base.Predicate<? super B> predicate, final com.google.common.base.Function<? super A, ? extends B> function) {
        return new Predicate<A>() {
            public boolean matches(A a) {
                return predicate.apply(function.apply(a));
            }
        };
    }

    /**
     * @return a predicate that matches the collections holding the element
     */
    public static <A> com.google.common.base.Predicate<Collection<A>> containsElement(final A element) {
        return new com.google.common.base.Predicate<Collection<A>>() {
            public boolean apply(Collection<A> collection) {
                return collection.contains(element);
            }
        };
    }

    /**
     * @return a predicate that matches the very instance given, and nothing else
     */
    public static <A> com.google.common.base.Predicate<A> is(final A instance) {
        return new com.google.common.base.Predicate<A>() {
            public boolean apply(A a) {
                return a == instance;
            }
        };
    }

    /**
     * @return a predicate that asks the given one until it first answers true; from then on it
     *         answers false without asking
     */
    public static <A> com.google.common.base.Predicate<A> once(final com.google.common.base.Predicate<A> predicate) {
        return new com.google.common.base.Predicate<A>() {
            private boolean done;

            public synchronized boolean apply(A a) {
                if (done) {
                    return false;
                }
                done = predicate.apply(a);
                return done;
            }
        };
    }

}
