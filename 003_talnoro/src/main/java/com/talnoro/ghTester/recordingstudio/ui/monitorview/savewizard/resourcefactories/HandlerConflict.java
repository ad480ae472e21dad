/*
 * Models a clash between two event handlers in a transition table, or between a handler and
 * itself, holding them as the matcher and the conflicting match. FilterConflict records only that
 * pair, while RowConflict also keeps the grouping rows that clash on each side.
 * RowConflict.Builder carries the pair plus the paired field actions collected for them, and its
 * build method forms lookup tuple sets, compares their keys, and returns a RowConflict or null.
 * When matcher and conflicting match are the same object, build looks for clashing groups inside
 * one handler's tuples instead of keys shared by two handlers.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the condition whereby an event transition table is referencing a handler which
 * will conflict with another handler in the same table.
 */
abstract class HandlerConflict {

    /** Filter-only or message match conflict */
    static class FilterConflict extends HandlerConflict {
        FilterConflict(final EventHandler matcher, final EventHandler conflictingMatch) {
            super(matcher, conflictingMatch);
        }
    }
    /** Input row conflict - grouping rows whose lookup tuples clash */
    static class RowConflict extends HandlerConflict {
        /** Builder for {@link RowConflict RowConflicts} - allows conflict checking against previous match groups */
        static class Builder extends HandlerConflict {
            /**
             * Pairs of actions whose first element belongs to the matcher and whose second belongs
             * to the conflicting match; the two getters below split them along that line.
             */
            private final Collection<PairValue<FieldAction,FieldAction>> storeActions;
            Builder(final EventHandler matcher) { this(matcher, Collections.<PairValue<FieldAction,FieldAction>>emptyList(), matcher); }
            Builder(final EventHandler matcher, final Collection<PairValue<FieldAction,FieldAction>> storeActions, final EventHandler conflictingMatch) {
                super(matcher, conflictingMatch);
                // An empty input is replaced by the shared immutable empty list, so an empty
                // builder keeps no reference to the caller's collection.
                this.storeActions = storeActions.isEmpty() ? Collections.<PairValue<FieldAction,FieldAction>>emptyList() : storeActions;
            }
            private Collection<FieldAction> getActions(final Function<? super PairValue<FieldAction,FieldAction>,FieldAction> transform) {
                // Identity comparison: when both handlers are the same object, the actions are not
                // used and build takes the single-handler path instead.
                if (getMatcher() == getConflictingMatch()) throw new IllegalStateException(); // use lookup tuples version
                // Collections2.transform returns a lazy view, so the callers copy it into an
                // ArrayList to take a snapshot of the transformed actions.
                return Collections2.transform(storeActions, transform);
            }
            List<FieldAction> getActionsForConflictingMatch() { return new ArrayList<>(getActions(PairValue.getSecond$())); }
            List<FieldAction> getActionsForMatcher() { return new ArrayList<>(getActions(PairValue.getFirst$())); }
            // check for row conflicts between the lookup tuples - return the conflict or null if none
            public HandlerConflict build(final String groupingColumnName, final Map<EventHandler,String> hardCodingGrouping) {
                // For a single handler, a conflict exists when its own tuple set reports
                // conflicted groups; both sides of the resulting RowConflict are then the same
                // collection.
                if (getMatcher() == getConflictingMatch()) {// lookup grouping against tuples from the same handler
                    final LookupTupleSet matcherInputTuples = LookupTupleSet.newSet(getMatcher(), groupingColumnName);
                    // A null tuple set ends the check with no conflict reported.
                    if (matcherInputTuples == null) return null;
                    final Collection<Collection<GroupingRows>> nonUnique = matcherInputTuples.getConflictedGroups();
                    if (!nonUnique.isEmpty()) return new RowConflict(getMatcher(), nonUnique);
                }
                else { // lookup tuples from a different handler
                    // Each handler's tuples are built from its own side of the action pairs and
                    // its entry in hardCodingGrouping; Map.get yields null for a handler with no
                    // entry.
                    final LookupTupleSet matcherInputTuples = LookupTupleSet.newSet(getMatcher(), groupingColumnName, getActionsForMatcher(), hardCodingGrouping.get(getMatcher()));
                    if (matcherInputTuples == null) return null;
                    final LookupTupleSet conflictingMatchTuples = LookupTupleSet.newSet(getConflictingMatch(), groupingColumnName, getActionsForConflictingMatch(), hardCodingGrouping.get(getConflictingMatch()));
                    if (conflictingMatchTuples == null) return null;
                    // Keys present in both sets are kept: matcher keys {[A,1],[B,2]} and
                    // conflicting keys {[B,2],[C,3]} give {[B,2]}, and only the groups under those
                    // keys are taken from each side.
                    final Set<List<String>> intersection = matcherInputTuples.getKeySetIntersection(conflictingMatchTuples);
                    if (!intersection.isEmpty()) return new RowConflict(getMatcher(), matcherInputTuples.getGroups(intersection), conflictingMatchTuples.getGroups(intersection), getConflictingMatch());
                }
                return null;
            }
        };
        /**
         * Self-conflict form: the same groups and the same handler fill both sides, and toString
         * relies on this to print the groups.
         */
        RowConflict(final EventHandler matcher, final Collection<Collection<GroupingRows>> nonUnique) {
            this(matcher, nonUnique, nonUnique, matcher);
        }
        RowConflict(final EventHandler matcher, final Collection<Collection<GroupingRows>> matcherGroups, final Collection<Collection<GroupingRows>> conflictingMatchGroups, final EventHandler conflictingMatch) {
            super(matcher, conflictingMatch);
            this.matcherGroups = matcherGroups;
            this.conflictingMatchGroups = conflictingMatchGroups;
        }
        Collection<Collection<GroupingRows>> getConflictingMatchGroups() { return conflictingMatchGroups; }
        Collection<Collection<GroupingRows>> getMatcherGroups() { return matcherGroups; }
        @Override
        public String toString() { return conflictingMatchGroups == matcherGroups ? conflictingMatchGroups.toString() : super.toString(); }
        private final Collection<Collection<GroupingRows>> conflictingMatchGroups;
        private final Collection<Collection<GroupingRows>> matcherGroups;
    }
    /** Gets the matcher */
    EventHandler getMatcher() { return matcher; }
    /** Gets the conflicting match */
    EventHandler getConflictingMatch() { return conflictingMatch; }
    /** Creates a conflict between the matcher and the conflicting match */
    HandlerConflict(final EventHandler matcher, final EventHandler conflictingMatch) {
        this.matcher = matcher;
        this.conflictingMatch = conflictingMatch;
    }
    private final EventHandler matcher;
    private final EventHandler conflictingMatch;
}
