/*
 * Maps each tuple of lookup values to the groups of test-data rows that produce it, where a group
 * is the set of rows sharing one value in a grouping column. Tuples come either from reading every
 * row of the data set opened through an event handler's lookup definition, or from fixed equality
 * and null-check actions that need no data set. Each tuple position is filled by a function of the
 * row index, either a column read or a constant. Callers compare two sets through
 * getKeySetIntersection and getGroups, and use getConflictedGroups to find tuples matched by rows
 * of several groups.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinitionProperties;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.tags.TagUtils;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LookupTupleSet {
    /**
     * Keys are tuples of strings that may hold nulls; each value holds one GroupingRows per
     * distinct group id seen for that tuple.
     */
    private final Map<List<String>, Collection<GroupingRows>> groupsForTuple;

    /**
     * A null variables list means a lookup column was missing or an action type is unsupported, so
     * no set can be built. Example: three rows giving tuples [a],[a],[b] with groups g1,g2,g1
     * yield {[a]: g1→{0}, g2→{1}; [b]: g1→{2}}.
     */
    private static LookupTupleSet newSetFromDataset(RandomAccessDataSource dataset, Function<Integer, String> groupFinder, List<Function<? super Integer, String>> variables) {
        if (variables == null) {
            return null;
        }

        Map<List<String>, Map<String, Set<Integer>>> results = new HashMap<>();
        int iMax = dataset.getSize();
        for (int i = 0; i < iMax; i++) {
            List<String> result = new ArrayList<>(variables.size());
            Integer row = i;
            for (Function<? super Integer, String> func : variables) {
                result.add(func.apply(row));
            }
            // With no grouping column, all rows of a tuple fall into the single null group.
            String groupId = groupFinder == null ? null : groupFinder.apply(row);
            put(results, result, groupId, row);
        }

        // Maps.transformValues and Collections2.transform return lazy views, so both levels are
        // copied here to build the GroupingRows objects once instead of on every read.
        return new LookupTupleSet(new HashMap<>(Maps.transformValues(results, new Function<Map<String, Set<Integer>>, Collection<GroupingRows>>() {
            @Override
            public Collection<GroupingRows> apply(Map<String, Set<Integer>> groups) {
                return new ArrayList<>(toRowGroups(groups));
            }
        })));
    }

    /**
     * Returns a live view over the entries; each iteration creates new GroupingRows objects.
     */
    static Collection<GroupingRows> toRowGroups(Map<String, Set<Integer>> groups) {
        return Collections2.transform(groups.entrySet(), new Function<Map.Entry<String, Set<Integer>>, GroupingRows>() {
            @Override
            public GroupingRows apply(Map.Entry<String, Set<Integer>> entry) {
                return new GroupingRows(entry.getKey(), entry.getValue());
            }
        });
    }

    /**
     * Copy-on-grow: a null set becomes an immutable singleton, and a size-one set is copied into a
     * HashSet before adding. The result may be a different instance, so callers must store it.
     */
    private static <V> Set<V> add(Set<V> values, V value) {
        if (values == null) {
            return Collections.singleton(value);
        }
        if (values.size() == 1) {
            values = new HashSet<>(values);
        }
        values.add(value);
        return values;
    }

    /**
     * Returns null for a null name or a column the data set lacks; cell values are turned into
     * strings, and empty cells stay null.
     */
    private static Function<Integer, String> getLookupForColumn(final RandomAccessDataSource ds, String columnName) {
        if (columnName == null) {
            return null;
        }

        final int columnIndex = ds.getColumnIndex(columnName);
        if (columnIndex == -1) {
            return null;
        }

        return new Function<Integer, String>() {
            @Override
            public String apply(Integer row) {
                Object value = ds.getValueAt(row, columnIndex);
                if (value == null) {
                    return null;
                }

                return value.toString();
            }
        };
    }

    /**
     * Maps the tag name in each column's lookup expression back to that column, so store actions
     * can find their column by tag. If two columns use the same tag, only one of them is kept.
     */
    private static Map<String, String> buildColumnLookup(TestDataLookupDefinitionProperties properties) {
        Map<String, String> columnLookup = new HashMap<>();
        for (String column : properties.getColumnNames()) {
            String expression = properties.getLookupValue(column);
            columnLookup.put(TagUtils.getOnlyTagName(expression), column);
        }

        // Expressions without a single tag name all land under the null key, which is dropped
        // here.
        columnLookup.remove(null);
        return columnLookup;
    }

    /**
     * Without actions, one column reader per configured lookup column. With actions, one function
     * per action in action order: a store action reads the column linked to its tag, an equality
     * action gives its expression as a constant, and a null check gives null. Any unresolved
     * column or other action type returns null.
     */
    private static List<Function<? super Integer, String>> getLookupFunctions(RandomAccessDataSource dataset, TestDataLookupDefinitionProperties param, List<FieldAction> actions) {
        if (actions == null) {
            Collection<String> columnNames = param.getColumnNames();
            List<Function<? super Integer, String>> variables = new ArrayList<>(columnNames.size());
            for (String columnName : columnNames) {
                Function<Integer, String> variable = getLookupForColumn(dataset, columnName);
                if (variable == null) {
                    return null;
                }
                variables.add(variable);
            }
            return variables;

        } else {
            List<Function<? super Integer, String>> variables = new ArrayList<>(actions.size());
            Map<String, String> columnLookup = buildColumnLookup(param);
            for (FieldAction action : actions) {
                if (action instanceof StoreAction) {
                    String columnName = columnLookup.get(((StoreAction) action).getTagName());
                    Function<Integer, String> variable = getLookupForColumn(dataset, columnName);
                    if (variable == null) {
                        return null;
                    }
                    variables.add(variable);

                } else if (action instanceof EqualityAction) {
                    variables.add(Functions.constant(((EqualityAction) action).getExpression()));

                } else if (action instanceof IsNullEqualityAction) {
                    variables.add(Functions.constant((String) null));

                } else {
                    return null;
                }
            }

            return variables;
        }
    }

    public static LookupTupleSet newSet(EventHandler handler, String groupingColumnName) {
        return newSet(handler, groupingColumnName, null, null);
    }

    public static LookupTupleSet newSet(EventHandler handler, String groupingColumnName, List<FieldAction> actions, String hardCodedGroup) {
        // When no action stores a value, the tuple cannot depend on row data, so the data set is
        // never opened.
        if (actions != null && !Iterables.any(actions, Predicates.instanceOf(StoreAction.class))) {
            return newSetFromFixedActions(actions, hardCodedGroup);
        }

        TestDataLookupDefinition param = handler.getLookupDefinition();
        if (param == null) {
            return null;
        }

        RandomAccessDataSource dataset = param.openDefaultDataSet();
        if (dataset == null) {
            return null;
        }
        try {
            // An unknown grouping column gives a null group finder, putting all rows in the null
            // group.
            return newSetFromDataset(dataset, getLookupForColumn(dataset, groupingColumnName), getLookupFunctions(dataset, param.getProperties(), actions));
        } finally {
            try {
                // Close failures are swallowed so they cannot replace the result or an exception
                // already thrown by the build.
                Closeables.close(dataset, true);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Returns null if any action is neither an equality nor a null check.
     */
    private static LookupTupleSet newSetFromFixedActions(List<FieldAction> actions, String hardCodedGroup) {
        List<String> fixed = new ArrayList<>(actions.size());
        for (FieldAction action : actions) {
            if (action instanceof EqualityAction) {
                fixed.add(((EqualityAction) action).getExpression());

            } else if (action instanceof IsNullEqualityAction) {
                fixed.add(null);

            } else {
                return null;
            }
        }

        return newSetFromFixedValues(fixed, hardCodedGroup);
    }

    private static LookupTupleSet newSetFromFixedValues(List<String> fixed, String hardCodedGroup) {
        // One tuple mapping to one group, built from only the group name.
        return new LookupTupleSet(Collections.singletonMap(fixed, (Collection<GroupingRows>) Collections.singleton(new GroupingRows(hardCodedGroup))));
    }

    /**
     * Two-level insert that keeps small maps as immutable singletons. Trace: key1 has {g1→{0}};
     * adding (g1,3) makes the set {0,3}, and since tier1 is a singleton a new singleton map
     * replaces it. Adding (g2,4) then copies tier1 into a HashMap before putting. Once tier1 holds
     * two or more keys it is a HashMap and is updated in place.
     */
    private static <K1, K2, V> void put(Map<K1, Map<K2, Set<V>>> target, K1 key1, K2 key2, V value) {
        Map<K2, Set<V>> tier1 = target.get(key1);
        if (tier1 == null) {
            target.put(key1, Collections.singletonMap(key2, add((Set<V>) null, value)));
        } else {
            Set<V> tier2 = tier1.get(key2);
            Set<V> newTier2 = add(tier2, value);
            // Same instance means a HashSet was grown in place and is already stored.
            if (tier2 != newTier2) {
                if (tier1.size() > 1) {
                    tier1.put(key2, newTier2);
                } else {
                    if (tier2 != null) {
                        tier1 = Collections.singletonMap(key2, newTier2);
                    } else {
                        tier1 = new HashMap<>(tier1);
                        tier1.put(key2, newTier2);
                    }
                    target.put(key1, tier1);
                }
            }
        }
    }

    private LookupTupleSet(Map<List<String>, Collection<GroupingRows>> groupsForTuple) {
        this.groupsForTuple = groupsForTuple;
    }

    /**
     * A tuple absent from this set adds a null entry to the result.
     */
    Collection<Collection<GroupingRows>> getGroups(Set<List<String>> tuples) {
        Collection<Collection<GroupingRows>> allGroups = new ArrayList<>();
        for (List<String> tuple : tuples) {
            allGroups.add(this.groupsForTuple.get(tuple));
        }

        return allGroups;
    }

    /**
     * A fresh set of the tuples present in both sets; neither set is changed.
     */
    Set<List<String>> getKeySetIntersection(LookupTupleSet other) {
        Set<List<String>> commonInputTuples = new HashSet<>(this.groupsForTuple.keySet());
        commonInputTuples.retainAll(other.groupsForTuple.keySet());
        return commonInputTuples;
    }

    /**
     * Only tuples whose rows span more than one group id are returned.
     */
    Collection<Collection<GroupingRows>> getConflictedGroups() {
        Collection<Collection<GroupingRows>> nonUniqueGroups = new ArrayList<>();
        for (Collection<GroupingRows> groups : this.groupsForTuple.values()) {
            if (groups.size() > 1) {
                nonUniqueGroups.add(groups);
            }
        }

        return nonUniqueGroups;
    }
}
