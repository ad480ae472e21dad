/*
 * Turns a stub's recorded event handlers into a stateful reply sequence when several of them would
 * match the same incoming message on the same listener. execute sorts the model's transition list
 * so the most specific filters come first, finds pairwise conflicts, merges them into conflicting
 * sets, and hands those sets to addStateFilters. Handlers that conflict on filters alone are
 * either deduplicated, or guarded on a per-group SESSION tag with a function action that advances
 * that tag round-robin. For lookup handlers whose rows conflict, the conflicting rows move into a
 * new data set with an added next-state column. Each group number drawn also switches the stub's
 * session mode to SHARED, and the list is finally re-sorted so each group's handlers sit together
 * in state order.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import ca.odell.glazedlists.EventList;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.FunctionDefinition;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.actions.function.FunctionProperties;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchChildActionDefinition;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Provider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.io.Closeables;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An instance is tied to one model's transition list and resource; constructing it only stores
 * them, and nothing changes until execute is called.
 */
class EventHandlerStateManagement {

    /**
     * Ties one group number and its SESSION/GROUPn/REPLY_ID tag to a cyclic next-state table over
     * the grouping values found in the conflicting rows; constructing one draws a group number and
     * writes the tag's initial value into the store.
     */
    private static final class StateDescriptor {

        private final int groupNumber;

        /**
         * Sorts the states numerically, putting values that are null or not integers after all
         * integers; those compare equal, so the stable sort keeps their relative order. Each state
         * then maps to the one after it, the last wrapping to the first, and the first sorted
         * state is returned as the starting value. Example: {"10","2","x"} sorts to 2,10,x, giving
         * 2→10, 10→x, x→2 and returning "2". An empty set makes get(0) throw
         * IndexOutOfBoundsException.
         */
        private static String buildNextState(Set<String> allStates, final Map<String, String> result) {
            List<String> nextStates = new ArrayList<>(allStates);
            Collections.sort(nextStates, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    Integer i1 = toInteger(o1);
                    Integer i2 = toInteger(o2);

                    return ComparisonChain.start()
                        .compare(i1, i2, Ordering.natural().nullsLast())
                        .result();
                }

                // Returns null instead of throwing, so non-numeric states fall to the end through
                // nullsLast.
                private Integer toInteger(String o1) {
                    try {
                        return Integer.valueOf(o1);
                    }
                    catch (NullPointerException | NumberFormatException e) {
                        return null;
                    }
                }
            });

            // With a single state, (0+1) mod 1 is 0, so that state maps to itself.
            for (int i = 0; i < nextStates.size(); i++) {
                result.put(nextStates.get(i), nextStates.get((i + 1) % nextStates.size()));
            }
            return nextStates.get(0);
        }

        /**
         * Each call to apply builds a fresh descriptor, so each call draws a new group number from
         * groupNumbers.
         */
        static Function<? super Iterable<Collection<GroupingRows>>, StateDescriptor> newFactory(final TagDataStore store,
                final String groupingColumnName, final Provider<Integer> groupNumbers) {
            return new Function<Iterable<Collection<GroupingRows>>, StateDescriptor>() {
                @Override
                public StateDescriptor apply(Iterable<Collection<GroupingRows>> stateGroups) {
                    return new StateDescriptor(store, stateGroups, groupNumbers, groupingColumnName);
                }
            };
        }

        /**
         * Grouping value to the value that should follow it; filled once by buildNextState in the
         * constructor.
         */
        private final Map<String, String> nextState = new HashMap<>();
        private final String tagName;

        /**
         * The group number must be drawn before the tag name is derived from it; the tag's initial
         * value is the first state in buildNextState's order.
         */
        StateDescriptor(TagDataStore store, Iterable<Collection<GroupingRows>> stateGroups,
                Provider<Integer> groupNumbers, String groupingColumnName) {
            groupNumber = groupNumbers.get();
            tagName = getGroupReplyId(groupNumber);
            store.newValue(tagName, GHMessages.TestDataActionBuilder_genByRecording, buildNextState(GroupingRows.getAllGroupings(stateGroups), nextState));
        }

        String getGroupingTagName() {
            return tagName;
        }

        String getGroupName() {
            return EventHandlerStateManagement.getGroupName(getGroupNumber());
        }

        int getGroupNumber() {
            return groupNumber;
        }

        /**
         * Returns null for a value that was not among the grouping values the descriptor was built
         * from.
         */
        String getNextState(Object in) {
            return nextState.get(in);
        }
    }

    /**
     * Base name for the column holding each row's next state; GeneralUtils.uniqueId is given the
     * data set's existing column names when this name is used.
     */
    static final String NEXT_REPLY_ID = "nextReplyId"; //$NON-NLS-1$

    /**
     * The first time any member of a group is seen in items, that whole group gets one fresh value
     * from valueGenerator, stored for all its members. Items already in mapping are skipped, and
     * items in no group stay unmapped. Example: items A,B,C with groups {A,C},{B} and a counter
     * give A→1, C→1, B→2.
     */
    private static <K, V> void assignGroupNumbers(Map<K, V> mapping, Iterable<K> items,
            Iterable<? extends Collection<K>> groups, Provider<V> valueGenerator) {
        for (K item : items) {
            if (!mapping.containsKey(item)) {
                Iterable<K> group = Iterables.getFirst(Iterables.filter(groups, Predicates.containsElement(item)), null);
                if (group != null) {
                    V value = valueGenerator.get();
                    for (K member : group) {
                        mapping.put(member, value);
                    }
                }
            }
        }
    }

    /**
     * Compares each pair i<j once: the matcher is built from the earlier handler's filters and
     * tested against the later handler's message, so with the list sorted most-specific first, the
     * narrower handler is the pattern. Pairs on different listeners, and handlers without a
     * message, are never compared.
     */
    private static Collection<HandlerConflict> findConflicts_helper(List<EventHandler> handlers) {
        Collection<HandlerConflict> result = new ArrayList<>();

        for (int i = 0; i < handlers.size(); i++) {
            EventHandler o1 = handlers.get(i);

            Envelope<MessageFieldNode> message1 = o1.getMessage();
            if (message1 != null) {
                Envelope<ContextPredicate<? super MessageFieldNode>> matcher = NestedMessageFieldNodePredicate.newPredicate(LeafFactories.MATCH_FILTERS_ONLY, message1);

                for (int j = i + 1; j < handlers.size(); j++) {
                    EventHandler o2 = handlers.get(j);
                    Envelope<MessageFieldNode> message2 = o2.getMessage();

                    if (message2 != null && messageListenersAreEqual(o1.getInputAction(), o2.getInputAction())) {
                        // Collects field action pairs whose comparison could not be decided from
                        // filters alone; if none were deferred the match is a pure filter
                        // conflict, otherwise a row conflict builder is kept to be resolved
                        // against the data later.
                        Collection<PairValue<FieldAction, FieldAction>> deferedMatch = new ArrayList<>();
                        if (NestedMessageFieldNodePredicate.matches(matcher, deferedMatch, message2)) {
                            if (deferedMatch.isEmpty()) {
                                result.add(new HandlerConflict.FilterConflict(o1, o2));
                            } else {
                                result.add(new HandlerConflict.RowConflict.Builder(o1, deferedMatch, o2));
                            }
                        }
                    }
                }
                // Added once for each lookup handler that has a message, whether or not it matched
                // any other handler.
                if (o1.isLookup()) {
                    //Assume that look ups conflict with all other transitions.
                    result.add(new HandlerConflict.RowConflict.Builder(o1));
                }
            }
        }

        return result;
    }

    /**
     * Two actions share a listener only when both are switch child actions with the same parent
     * instance, or with parents whose transport IDs and subscriber configs are both equal. Every
     * other pairing of action types counts as different, so such handlers are never reported as a
     * pairwise conflict.
     */
    private static boolean messageListenersAreEqual(ActionDefinition inputAction, ActionDefinition inputAction2) {
        if (inputAction instanceof SwitchChildActionDefinition &&
                inputAction2 instanceof SwitchChildActionDefinition) {

            SwitchChildActionDefinition scAction1 = (SwitchChildActionDefinition) inputAction;
            SwitchChildActionDefinition scAction2 = (SwitchChildActionDefinition) inputAction2;

            SwitchActionDefinition parent = scAction1.getParent();
            SwitchActionDefinition parent2 = scAction2.getParent();

            if (parent == parent2) {
                return true;
            }

            if (Objects.equals(parent.getTransportID(), parent2.getTransportID())) {
                return Objects.equals(parent.getSubscriberConfig(), parent2.getSubscriberConfig());
            }
        }

        return false;
    }

    /**
     * Short-circuits an empty list to an empty set; otherwise the helper's list is returned.
     */
    private static Collection<HandlerConflict> findHandlerConflicts(List<EventHandler> handlers) {
        if (handlers.size() == 0) {
            return Collections.emptySet();
        }

        return findConflicts_helper(handlers);
    }

    /**
     * Example: group 3 gives GROUP3, SESSION/GROUP3/REPLY_ID for the current reply and
     * SESSION/GROUP3/NUMBER_OF_REPLIES for the reply count.
     */
    static String getGroupName(int groupNumber) {
        return "GROUP" + groupNumber; //$NON-NLS-1$
    }
    static String getGroupReplyId(int groupNumber) {
        return getGroupTagPrefix(groupNumber) + "/REPLY_ID"; //$NON-NLS-1$
    }
    static String getGroupNumOfReplies(int groupNumber) {
        return getGroupTagPrefix(groupNumber) + "/NUMBER_OF_REPLIES"; //$NON-NLS-1$
    }
    private static String getGroupTagPrefix(int groupNumber) {
        return "SESSION/" + getGroupName(groupNumber); //$NON-NLS-1$
    }

    /**
     * Per-key counter that starts at 0 on first use and returns the value before incrementing, so
     * calls with the same key yield 0, 1, 2 and so on.
     */
    private static Integer getNext(Map<Integer, AtomicInteger> values, Integer key) {
        AtomicInteger value = values.get(key);
        if (value == null) {
            value = new AtomicInteger(0);
            values.put(key, value);
        }

        return value.getAndIncrement();
    }

    /**
     * A lookup handler gets its state change under the lookup's found path node; any other handler
     * gets it under the root of its input action. Callers insert at index 0 of that node.
     */
    private static TestNode getParentToAddIncrementTo(EventHandler handler) {
        TestDataLookupDefinition definition = handler.getLookupDefinition();
        if (definition != null) {
            return definition.getFoundPath();
        }
        return handler.getInputAction().getRoot();
    }

    /**
     * Unary plus turns both tag values into numbers before adding, so string-valued tags are not
     * concatenated. Example: reply id 2 and count 3 give (2+1)%3 = 0, wrapping back to the first
     * reply.
     */
    private static String getWrapAroundExpression(String tagName, String tagMax) {

        return "(+" + TagUtils.asEcmaTagReference(tagName) + "+1)%(+" + TagUtils.asEcmaTagReference(tagMax) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * When return-all-matches leaves a Java List in the tag, the expression yields its first
     * element; any other value is yielded unchanged.
     */
    private static String getZeroIndexExpression(String tagName) {
        String tag = TagUtils.asEcmaTagReference(tagName);
        return tag + " instanceof Packages.java.util.List ? " + tag + ".get(0) : " + tag + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    private static String quoted(String literal) {
        return "\"" + literal + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Drops the first element in the collection's iteration order and returns a new list; an empty
     * collection is returned as the same instance. For a HashSet or key set, which element is
     * dropped depends on that iteration order.
     */
    static <T> Collection<T> removeFirst(Collection<T> cl) {
        if (cl.size() == 0) {
            return cl;
        }

        List<T> list = new ArrayList<>(cl);
        list.remove(0);
        return list;
    }

    /**
     * Column whose values name each row's state; used for lookups, deduplication and the placement
     * of the next-state column.
     */
    final String groupingColumnName;
    /**
     * The same list the model returned, not a copy, so the sorts, inserts and removals below
     * change it in place.
     */
    private final EventList<EventHandler> handlers;
    /**
     * Grouping value for each non-lookup handler; read to build its guard and when resolving row
     * conflicts.
     */
    private final Map<EventHandler, String> hardCodingGrouping;
    private final StubDefinition resource;

    public EventHandlerStateManagement(StubEditorV2Model model, String groupingColumnName, Map<EventHandler, String> hardCodingGrouping) {
        handlers = model.getTransitions();
        resource = model.getResource();

        this.groupingColumnName = groupingColumnName;
        this.hardCodingGrouping = hardCodingGrouping;
    }

    /**
     * The guard lets the handler fire only while the group tag equals the handler's own grouping
     * value, and the function added first under its parent stores the next state into that tag.
     * Example: with states 1 and 2, the handler for "1" fires while the tag holds 1 and sets it to
     * "2".
     */
    private void addHardCodedStateFilter(EventHandler handler, StateDescriptor state) {
        String initialGrouping = hardCodingGrouping.get(handler);

        DecisionProperties.setEcmaScript(handler.getGuard(), quoted(initialGrouping) + " == " + TagUtils.asEcmaTagReference(state.getGroupingTagName())); //$NON-NLS-1$
        TestDefinition.addChildAction(resource, getParentToAddIncrementTo(handler), newFunctionAction(quoted(state.getNextState(initialGrouping)), state.getGroupingTagName()), 0);
        handler.setDescription(GHMessages.EventHandlerStateManagement_7);
    }

    /**
     * Works only on file-backed lookups, returning null otherwise or when no data set opens. Rows
     * that duplicate others in their grouping are marked for deletion. The remaining conflicting
     * rows move into a new handler carrying the state lookup and are also deleted from the
     * original data set. The new handler is inserted just before the original, which is dropped
     * once it has no rows left, and the data set is closed in all cases.
     */
    private EventHandler addParamStateFilters(EventHandler handler, Collection<Collection<GroupingRows>> conflictsRows,
            RowDeduplicator deduplicator, Function<? super Collection<Collection<GroupingRows>>, StateDescriptor> stateProvider) {
        TestDataLookupDefinition lookup = handler.getLookupDefinition();
        DataSourceDefinition dataDefinition = lookup.getDataDefinition();

        if (!(dataDefinition instanceof FileDataSourceDefinition)) {
            return null;
        }
        RandomAccessDataSource dataset = lookup.openDefaultDataSet(dataDefinition);
        if (dataset == null) {
            return null;
        }
        try {
            EventHandler stateHandler = null;

            Set<Integer> deleteRows = new HashSet<>();
            Collection<Collection<GroupingRows>> stateGroups = deduplicator.reduce(conflictsRows, deleteRows, dataset);

            if (!stateGroups.isEmpty()) {
                StateDescriptor state = stateProvider.apply(stateGroups);
                Set<Integer> stateRows = GroupingRows.getAllRows(stateGroups);
                deleteRows.addAll(stateRows);
                stateHandler = createTransitionForState(handler, (FileDataSourceDefinition) dataDefinition, new IncludedRowsDataSource(dataset, stateRows), state);
                stateHandler.setDescription(GHMessages.EventHandlerStateManagement_7);
                // Keep the replies for this state case in sequence,
                // in case some of these cases are non mutually exclusive:
                int insertIndex = handlers.indexOf(handler);
                handlers.add(insertIndex, stateHandler);
            }

            // Runs even when no state handler was made, so deduplicated rows are still removed.
            if (removeRows(handler, dataDefinition, dataset, deleteRows)) {
                handlers.remove(handler);
            }

            return stateHandler;
        }
        finally {
            try {
                // Passing true swallows an IOException from close; the catch below covers anything
                // else.
                Closeables.close(dataset, true);
            }
            catch (Exception e) {
                // Nothing we can do, we consumed the stream.
            }
        }
    }

    /**
     * Returns true only when the count of rows to delete equals the data set size. The definition
     * is then saved with no data and its test data item is removed from the application model, and
     * a failure there is logged while true is still returned. Otherwise the rows left over are
     * saved through an ExcludedRowsDataSource and false is returned. Example: 5 rows with {0,3}
     * deleted save 3 rows.
     */
    protected boolean removeRows(EventHandler handler, DataSourceDefinition dataDefinition, RandomAccessDataSource dataset, Set<Integer> deleteRows) {
        if (!deleteRows.isEmpty()) {
            if (dataset.getSize() == deleteRows.size()) {
                dataDefinition.saveTestDataSet(null, resource.getTagDataStore());
                try {
                    resource.getProject().getApplicationModel().removeItem(handler.getLookupDefinition().getProperties().getTestDataSetID());
                } catch (ApplicationModelException e) {
                    LoggerFactory.getLogger(EventHandlerStateManagement.class).log(Level.ERROR, e, e.toString());
                }
                return true;
            } else {
                dataDefinition.saveTestDataSet(new ExcludedRowsDataSource(dataset, deleteRows), resource.getTagDataStore());
            }
        }
        return false;
    }

    /**
     * Row conflicts are first resolved into built conflicts, and a set in which every one resolves
     * to nothing is skipped. The resolved set is checked again to choose between the parameterized
     * and hard-coded paths. Sets of two or more pure filter handlers are cut to one handler when
     * all are equivalent, and otherwise queued as hard-coded state groups; single-handler filter
     * sets need nothing.
     */
    private void addStateFilters(List<EventHandler> startingOrder, Provider<Integer> groupNumbers,
            Collection<ConflictingHandlerSet> conflictGroups) {

        Set<Set<EventHandler>> hardcodedStateGroups = new HashSet<>();
        Map<EventHandler, Integer> assignedNumber = new HashMap<>();

        for (ConflictingHandlerSet conflictGroup : conflictGroups) {

            if (ConflictingHandlerSet.hasNonFilterConflicts(conflictGroup)) {
                conflictGroup = resolveParameterizedConflicts(conflictGroup);
            }

            if (conflictGroup == null) {
                continue;
            }

            Map<EventHandler, Collection<Collection<GroupingRows>>> members = conflictGroup.getConflictingRows();

            if (ConflictingHandlerSet.hasNonFilterConflicts(conflictGroup)) {
                addStateFiltersForParameterized(groupNumbers, assignedNumber, members);
                continue;
            }

            if (members.size() > 1) {
                Set<EventHandler> maybeDuplicates = members.keySet();

                if (EventHandlerEquivalence.allEquivalent(maybeDuplicates)) {
                    handlers.removeAll(removeFirst(maybeDuplicates));
                    continue;
                }

                hardcodedStateGroups.add(maybeDuplicates);
            }
        }

        markUpHardcodedStateGroups(startingOrder, groupNumbers, hardcodedStateGroups, assignedNumber);
    }

    /**
     * With several members, one descriptor is built up front over all their rows and shared, so
     * every member uses the same group tag, and rows are not deduplicated. With one member, the
     * descriptor comes from the factory through Functions.once and rows are deduplicated by
     * grouping value. Lookup members are split through addParamStateFilters; the others get a
     * hard-coded guard.
     */
    private void addStateFiltersForParameterized(Provider<Integer> groupNumbers,
            Map<EventHandler, Integer> assignedNumber, Map<EventHandler, Collection<Collection<GroupingRows>>> members) {
        Function<? super Iterable<Collection<GroupingRows>>, StateDescriptor> stateProvider = StateDescriptor.newFactory(resource.getTagDataStore(),  groupingColumnName, groupNumbers);
        RowDeduplicator rowDeduplicator;

        if (members.size() > 1) {
            rowDeduplicator = RowDeduplicator.NONE;
            stateProvider = Functions.constant(stateProvider.apply(Iterables.concat(members.values())));
        } else {
            stateProvider = com.talnoro.lang.Functions.once(stateProvider);
            rowDeduplicator = new RowDeduplicator(groupingColumnName);
        }

        Set<EventHandler> group = new HashSet<>();
        for (Entry<EventHandler, Collection<Collection<GroupingRows>>> member : members.entrySet()) {
            EventHandler handler = member.getKey();
            if (handler.isLookup()) {
                EventHandler stateHandler = addParamStateFilters(handler, member.getValue(), rowDeduplicator, stateProvider);
                if (stateHandler != null) group.add(stateHandler);
            } else {
                addHardCodedStateFilter(handler, stateProvider.apply(member.getValue()));
                group.add(handler);
            }
        }

        // The group can hold more than one handler only when members had several entries, so
        // stateProvider is the constant one here and apply(null) returns the shared descriptor
        // without drawing a number. Recording the number keeps these handlers together in the
        // final sort, and assignGroupNumbers skips handlers that are already mapped.
        if (group.size() > 1) {
            int groupNumber = stateProvider.apply(null).getGroupNumber();
            for (EventHandler t : group) {
                assignedNumber.put(t, groupNumber);
            }
        }
    }

    /**
     * Guards the handler to fire only when the group's reply id equals its state number, and adds
     * at the front of its parent a function that stores the wrapped-around next id.
     */
    private void applyStateToHardCodedTransition(EventHandler handler, Integer groupNumber, Integer stateNumber) {
        String tagName = getGroupReplyId(groupNumber);
        String tagMax = getGroupNumOfReplies(groupNumber);
        DecisionProperties.setEcmaScript(handler.getGuard(), Integer.toString(stateNumber) + " == " + TagUtils.asEcmaTagReference(tagName)); //$NON-NLS-1$
        TestDefinition.addChildAction(resource, getParentToAddIncrementTo(handler), newFunctionAction(getWrapAroundExpression(tagName, tagMax), tagName), 0);
        handler.setDescription(GHMessages.EventHandlerStateManagement_7);
    }

    /**
     * Walks the handlers in the order they had before execute sorted them, so state numbers follow
     * that order; handlers inserted after that copy was taken are not visited. Hard-coded handlers
     * draw from one counter per group and get their guard and increment; other grouped handlers
     * draw from a separate counter that is used only for sorting. Example: hard-coded A,B,C in
     * group 1 get states 0,1,2, the reply id starts at "0" and the count is 3, so replies cycle A,
     * B, C, A.
     */
    private Map<EventHandler, Integer> applyStateToHardcodedTransitions(Iterable<? extends EventHandler> startingOrder,
            Map<EventHandler, Integer> groupNumbers, Collection<Set<EventHandler>> hardCodedConflicts) {
        Set<EventHandler> hard = new HashSet<>();
        Iterables.addAll(hard, Iterables.concat(hardCodedConflicts));

        Map<Integer, AtomicInteger> hardcoded = new HashMap<>();
        Map<Integer, AtomicInteger> parameter = new HashMap<>();
        Map<EventHandler, Integer> results = new HashMap<>();

        for (EventHandler handler : startingOrder) {

            Integer groupNumber = groupNumbers.get(handler);
            if (groupNumber != null) {
                Integer stateNumber;
                if (hard.contains(handler)) {
                    stateNumber = getNext(hardcoded, groupNumber);
                    applyStateToHardCodedTransition(handler, groupNumber, stateNumber);
                } else {
                    stateNumber = getNext(parameter, groupNumber);
                }
                results.put(handler, stateNumber);
            }
        }

        for (Entry<Integer, AtomicInteger> max : hardcoded.entrySet()) {
            resource.getTagDataStore().newValue(getGroupReplyId(max.getKey()), GHMessages.TestDataActionBuilder_genByRecording, "0"); //$NON-NLS-1$
            resource.getTagDataStore().newValue(getGroupNumOfReplies(max.getKey()), GHMessages.TestDataActionBuilder_genByRecording, Integer.toString(max.getValue().get()));
        }

        return results;
    }

    @SneakyThrows
    private EventHandler createTransitionForState(EventHandler handler, FileDataSourceDefinition dataDefinition,
            RandomAccessDataSource dataset, StateDescriptor state) {
        EventHandler stateHandler = new EventHandler(handler.getModel(), handler);

        TestDataLookupDefinition def = stateHandler.getLookupDefinition();
        String groupingTagName = state.getGroupingTagName();
        def.getProperties().addLookup(groupingColumnName, TagUtils.asTagReference(groupingTagName));

        String thenColumnName = GeneralUtils.uniqueId(NEXT_REPLY_ID, dataset.getColumns());
        def.getProperties().getTagMapper().setTagDataStore(handler.getInputAction().getTagDataStore());
        def.getProperties().getTagMapper().setMapping(groupingTagName, new TestDataMapping(thenColumnName));

        def.getProperties().getTagMapper().close();

        try (InputStream is = CsvChunkStreamerWriter.toInputStream(new CsvChunkStreamerWriter.RandomAccessChunkStreamer(withThenColumn(dataset, state, thenColumnName)), dataDefinition)) {
            IApplicationItem item = dataDefinition.getProject().getApplicationModel().getItem(dataDefinition.getID());
            item = FileDataSourceDefinition.saveCsv(item.getParent().getID(), item.getName() + " " + state.getGroupName(), (FileDataSourceDefinition) dataDefinition.clone(), is); //$NON-NLS-1$
            def.getProperties().setTestDataSetReference(ResourceReference.create(item));
        } catch (ApplicationModelException | IOException e) {
            LoggerFactory.getLogger(EventHandlerStateManagement.class).log(Level.ERROR, e, e.toString());
            return null;
        }

        // With return-all-matches the tag may receive a List, so a function that takes its first
        // element is added first under the parent.
        if (def.getProperties().isReturnAllMatches()) {
            TestDefinition.addChildAction(resource, getParentToAddIncrementTo(stateHandler), newFunctionAction(getZeroIndexExpression(groupingTagName), groupingTagName), 0);
        }

        return stateHandler;
    }

    /**
     * The original order is copied before sorting, because state numbers are later handed out in
     * that order. The group number provider counts from 1 and sets the stub to SHARED each time a
     * number is drawn, so the stub becomes stateful only when at least one group is created.
     */
    public void execute() {
        List<EventHandler> startingOrder = new ArrayList<>(handlers);
        //Sort the handlers so that where independent transitions  match a message we have
        //narrower filters first. This is to allow reduction of filtering with lookups
        Collections.sort(handlers, new MostSpecificFilterFirstComparator());

        Collection<HandlerConflict> individualConflicts = findHandlerConflicts(handlers);
        Collection<ConflictingHandlerSet> conflictGroups = ConflictingHandlerSet.toConflictingSets(individualConflicts);

        Provider<Integer> groupsNumber = new Provider<Integer>() {
            AtomicInteger i = new AtomicInteger();

            @Override
            public Integer get() {
                makeStubStateful();
                return i.incrementAndGet();
            }
        };

        addStateFilters(startingOrder, groupsNumber, conflictGroups);
    }

    void makeStubStateful() {
        StubSessionProperties sessionProperties = resource.getSessionProperties();
        sessionProperties.setMode(StubSessionProperties.Mode.SHARED);
    }

    /**
     * Returns at once when there is nothing to number. Otherwise each hard-coded group gets a
     * number and its states are applied. The list is then stably sorted by group number and then
     * state number, with ungrouped or unnumbered handlers placed after the rest, so those keep
     * their relative most-specific-first order.
     */
    private void markUpHardcodedStateGroups(List<? extends EventHandler> startingOrder, Provider<Integer> groupsNumber,
            Collection<Set<EventHandler>> hardCodedConflicts, Map<EventHandler, Integer> assignedNumber) {
        if (hardCodedConflicts.isEmpty() && assignedNumber.isEmpty()) {
            return;
        }

        assignGroupNumbers(assignedNumber, handlers, hardCodedConflicts, groupsNumber);
        final Map<EventHandler, Integer> stateNumbers = applyStateToHardcodedTransitions(startingOrder, assignedNumber, hardCodedConflicts);
        Collections.sort(handlers, new Comparator<EventHandler>() {
            @Override
            public int compare(EventHandler o1, EventHandler o2) {
                return ComparisonChain.start()
                    .compare(assignedNumber.get(o1), assignedNumber.get(o2), Ordering.natural().nullsLast())
                    .compare(stateNumbers.get(o1), stateNumbers.get(o2), Ordering.natural().nullsLast())
                    .result();
            }
        });
    }

    /**
     * Builds a function action that evaluates the ECMAScript expression and copies its result into
     * resultTag through a store action.
     */
    private FunctionDefinition newFunctionAction(String expression, String resultTag) {
        FunctionDefinition run = new FunctionDefinition(resource.getProject());
        FunctionProperties properties = run.getFunctionProperties();
        properties.setFunction(expression);

        StoreAction store = new CopyStoreAction();
        store.setTagName(resultTag);

        properties.getFieldActionGroup().add(store);

        return run;
    }

    /**
     * Plain conflicts are kept as they are. Each row conflict builder is built against the
     * grouping column and the hard-coded groupings, and builders that build to null are dropped.
     * Returns null when nothing is left, so the caller skips the set.
     */
    private ConflictingHandlerSet resolveParameterizedConflicts(ConflictingHandlerSet conflictGroup) {
        Set<HandlerConflict> newConflictGroup = new HashSet<>();
        for (HandlerConflict conflict : conflictGroup.getHandlerConflicts()) {
            if (!(conflict instanceof HandlerConflict.RowConflict.Builder)) {
                newConflictGroup.add(conflict);
                continue;
            }

            HandlerConflict built = ((HandlerConflict.RowConflict.Builder)conflict).build(groupingColumnName, hardCodingGrouping);
            if (built == null) {
                continue;
            }
            newConflictGroup.add(built);
        }

        if (newConflictGroup.isEmpty()) {
            return null;
        }

        return new ConflictingHandlerSet(newConflictGroup);
    }

    /**
     * The column is placed using the grouping column's index, with insertColumn at the index after
     * it. Each value passed to getValueFor is mapped through the descriptor's next-state table, so
     * values outside that table give null.
     */
    private RandomAccessDataSource withThenColumn(RandomAccessDataSource dataset,
            final StateDescriptor state, final String insertColumn) {
        int grouping = dataset.getColumns().indexOf(groupingColumnName);
        return new ExtraColumnDataSource(dataset, grouping, grouping + 1, insertColumn) {
            @Override
            protected Object getValueFor(Object input) {
                return state.getNextState(input);
            }
        };
    }

    /**
     * Strips conflicting groups whose rows all share an equivalent grouping value, since those
     * need no state; NONE passes every group through untouched.
     */
    private static class RowDeduplicator {
        static final RowDeduplicator NONE = new RowDeduplicator(null) {
            @Override
            Collection<Collection<GroupingRows>> reduce(Collection<Collection<GroupingRows>> conflictsRows, Collection<? super Integer> deleteRows, RandomAccessDataSource dataset) {
                return conflictsRows;
            }
        };

        private final String groupingColumnName;

        RowDeduplicator(String groupingColumnName) {
            this.groupingColumnName = groupingColumnName;
        }

        Collection<Collection<GroupingRows>> reduce(
                /*in*/ Collection<Collection<GroupingRows>> conflictsRows,
                /*out*/ Collection<? super Integer> deleteRows, RandomAccessDataSource dataset) {

            // Without the grouping column no groups are returned and nothing is marked, so
            // addParamStateFilters makes no state handler.
            int groupingColumn = dataset.getColumnIndex(groupingColumnName);
            if (groupingColumn == -1) {
                return Collections.emptySet();
            }

            Collection<Collection<GroupingRows>> remainder = new HashSet<>();

            for (Collection<GroupingRows> conflictingGroup : conflictsRows) {
                // Every member's rows except the first member's are marked for deletion, leaving
                // one copy of the equivalent rows in the data set.
                if (GroupingRows.allEquivalent(conflictingGroup, dataset, groupingColumn)) {
                    for (GroupingRows rows : removeFirst(conflictingGroup)) {
                        deleteRows.addAll(rows.getRows());
                    }
                } else {
                    remainder.add(conflictingGroup);
                }
            }

            return remainder;
        }
    }
}
