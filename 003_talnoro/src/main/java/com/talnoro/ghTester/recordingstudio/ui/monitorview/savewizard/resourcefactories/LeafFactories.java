/*
 * Supplies the leaf-factory strategy that decides which message field nodes get a nested predicate
 * and how two nodes' leaf actions are compared. The factory returns null for a node with no
 * children, no enabled filter action and no enabled store action. Otherwise it builds a
 * FiltersOnlyMessageFieldNodePredicate that remembers the node's first enabled store action and
 * first enabled equality action. Its applyLeaf later compares these with another node, failing
 * when the equality actions differ and otherwise recording action pairs into the caller's tag
 * collection.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;

/**
 * Nested predicate creation strategy for leaf nodes.
 */
enum LeafFactories implements NestedMessageFieldNodePredicate.LeafFactory {
    /**
     * Creates predicates for nodes with children, enabled filter actions or enabled store actions.
     */
    MATCH_FILTERS_ONLY
    {
        @Override
        public NestedMessageFieldNodePredicate newInstance(final MessageFieldNode node, final IPathSegment name, final List<NestedMessageFieldNodePredicate> children) {
            // Any one of the three conditions is enough; children alone qualify a node even when
            // it has no actions of its own.
            if (children.size() > 0 ||
                Iterables.any(node.getFilterActionGroup(), MessageFieldNodes.ENABLED) ||
                Iterables.any(node.getFieldActionGroup(), Predicates.and(Predicates.instanceOf(StoreAction.class), MessageFieldNodes.ENABLED))) {
                return new FiltersOnlyMessageFieldNodePredicate(node, name, children);
            }
            return null;
        }
    };
    /**
     * Creates predicates for leaf nodes that are not ignored in field action/filter rows.
     */
    static class FiltersOnlyMessageFieldNodePredicate extends NestedMessageFieldNodePredicate {
        FiltersOnlyMessageFieldNodePredicate(final MessageFieldNode matcher, final IPathSegment name, final List<NestedMessageFieldNodePredicate> children) {
            super(name, children);
            store = getStoreAction(matcher);
            equality = getEquivalenceAction(matcher);
        }
        @Override
        protected boolean applyLeaf(final Collection<PairValue<FieldAction,FieldAction>> tags, final MessageFieldNode node) {
            final EqualityAction otherEquals = getEquivalenceAction(node);
            // When both nodes carry an equality-style filter, equals alone decides the result, and
            // no pair is added to tags.
            if (equality != null && otherEquals != null) return equality.equals(otherEquals);
            final StoreAction otherStore = getStoreAction(node);
            // Otherwise, if either side has a store, each side contributes its equality action if
            // present or else its store. For example, a matcher with only a store and another node
            // with neither gives the pair (store, null).
            if (store != null || otherStore != null) tags.add(PairValue.of(equality != null ? equality : store, otherEquals != null ? otherEquals : otherStore));
            return true;
        }
        private static StoreAction getStoreAction(final MessageFieldNode node) {
            return (StoreAction) Iterables.getFirst(Iterables.filter(node.getFieldActionGroup(), Predicates.and(Predicates.instanceOf(StoreAction.class), MessageFieldNodes.ENABLED)), null);
        }
        private static EqualityAction getEquivalenceAction(final MessageFieldNode node) {
            // IsNullEqualityAction instances are selected alongside EqualityAction, and only the
            // first enabled match counts; the result is null when there is none.
            return (EqualityAction) Iterables.getFirst(Iterables.filter(node.getFilterActionGroup(), Predicates.and(Predicates.or(Predicates.instanceOf(EqualityAction.class), Predicates.instanceOf(IsNullEqualityAction.class)), MessageFieldNodes.ENABLED)), null);
        }
        private final StoreAction store;
        private final EqualityAction equality;
    }
}
