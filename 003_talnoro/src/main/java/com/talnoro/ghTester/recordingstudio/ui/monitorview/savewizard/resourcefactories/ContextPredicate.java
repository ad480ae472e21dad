package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.utils.PairValue;

import java.util.Collection;

/**
 * Asserts stuff about a specific target's context.
 *
 * @param <T> the target type
 */
interface ContextPredicate<T> {

    /**
     * Ignores both arguments. Because it is typed for Object, using it as a ContextPredicate<T>
     * needs an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    ContextPredicate<Object> ALWAYS_TRUE = new ContextPredicate<Object>() { @Override public boolean apply(final Collection<PairValue<FieldAction, FieldAction>> x, final Object y) { return true; }};

    /**
     * Asserts some property about the given parameters.
     *
     * @param context
     *            context for the current state
     * @param target
     *            the target
     * @return true if this predicate is satisfied
     */
    boolean apply(Collection<PairValue<FieldAction, FieldAction>> context, T target);
}
