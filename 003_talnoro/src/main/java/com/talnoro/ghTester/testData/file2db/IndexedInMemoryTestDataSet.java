/*
 * Groups the in-memory rows into cached subsets keyed by the values of chosen columns, and hands
 * them out through a PrefilteredTestDataSetFactory adapter. The factory from getAdapter calls
 * lookupSubSet, which reads two concurrent caches. On a miss, buildSubSet splits all rows once per
 * set of column names, under an InitLock. Rows whose key values match a deferred regex count as
 * matching every key, so each exact subset holds its own rows plus all such rows in their original
 * order. The deferred-only subset is what a caller gets for values that occur in no row.
 */
package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.testData.PrefilteredTestDataSetFactory;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.lang.Function;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

class IndexedInMemoryTestDataSet extends InMemoryArrayTestDataSet {

    /**
     * Keyed by the set of column names, so the split for one column set is built once and
     * concurrent callers for that set wait on the same build.
     */
    private final InitLock<Set<String>> lockManager = new InitLock<Set<String>>() {
        @Override
        protected Set<String> asKey(Set<String> arg) {
            // store a snapshot so later changes to the caller's set do not alter the cached key
            return new HashSet<String>(arg);
        }
    };

    /**
     * Maps each value combination seen in the rows, such as {region=EU}, to its rows plus every
     * deferred row. Lookups use Map equality, so a caller's HashMap finds an entry stored under a
     * singletonMap that holds the same entry.
     */
    final ConcurrentMap<Map<String, String>, RandomAccessTestDataSet> deferredAndExactMatches = new ConcurrentHashMap<Map<String, String>, RandomAccessTestDataSet>();
    /**
     * Keyed by column-name set and holding only the deferred rows.
     */
    final ConcurrentMap<Set<String>, RandomAccessTestDataSet> deferredOnly = new ConcurrentHashMap<Set<String>, RandomAccessTestDataSet>();

    IndexedInMemoryTestDataSet(TestDataProperties props, List<String> columns, String[][] rows) {
        super(props, columns, rows);
    }

    RandomAccessTestDataSet lookupSubSet(
            final Map<String, String> columnNameToValue, String[] deferedMatchRegex) throws InterruptedException  {

        RandomAccessTestDataSet exactMatch = deferredAndExactMatches.get(columnNameToValue);
        if ( exactMatch != null ) {
            return exactMatch;
        }
        // A hit here means the set was already built, because this entry is written after all
        // exact entries, and the requested values occur in no row.
        RandomAccessTestDataSet deferredMatch = deferredOnly.get(columnNameToValue.keySet());
        if ( deferredMatch != null) {
            return deferredMatch;
        }

        // Blocks until the split for this column set exists. A later call with the same columns
        // but different regexes reuses that first build, so its regexes are not applied.
        buildSubSet(columnNameToValue, deferedMatchRegex);

        exactMatch = deferredAndExactMatches.get(columnNameToValue);
        if ( exactMatch != null ) {
            return exactMatch;
        }
        // The combination occurs in no row, so only the deferred rows apply.
        return deferredOnly.get(columnNameToValue.keySet());
    }

    private void buildSubSet(final Map<String, String> columnNameToValue,
            final String[] deferedMatchRegex) throws InterruptedException {

        lockManager.init(columnNameToValue.keySet(), new Runnable() {
            @Override
            public void run() {
                Predicate<Collection<String>> checkDefered = makeCheckDefered(deferedMatchRegex);
                Function<String[], Map<String, String>> keyGen = makeRowToKeyGenerator(columnNameToValue.keySet());

                List<String[]> workingDefered = new ArrayList<String[]>();
                Map<Map<String, String>, List<String[]>> workingExact = new HashMap<Map<String,String>, List<String[]>>();

                for (String[] row : rows) {

                    Map<String, String> rowKey = keyGen.apply(row);
                    List<String[]> existing = workingExact.get(rowKey);
                    if ( existing  == null ) {
                        // A key met for the first time starts with copies of the deferred rows
                        // already passed, which keeps the original row order. For rows r1=A, r2
                        // deferred and r3=B, the result is A: [r1, r2] and B: [r2, r3].
                        existing = new ArrayList<String[]>(workingDefered);
                        workingExact.put(rowKey, existing);
                    }

                    // When any key value of the row fully matches a pattern, the row is added to
                    // every key list, including the one just created for its own key.
                    if ( checkDefered.matches(rowKey.values()) ) {
                        workingDefered.add(row);
                        // bring this row to the attention of all matches
                        // so far as it might be a prefix to all of them
                        for (List<String[]> value : workingExact.values()) {
                            value.add(row);
                        }
                    } else {
                        existing.add(row);
                    }
                }

                for (Map.Entry<Map<String, String>, List<String[]>> e : workingExact.entrySet()) {
                    deferredAndExactMatches.put(e.getKey(),
                            new InMemoryArrayTestDataSet(getTestDataProperties(),
                            columns,
                            e.getValue().toArray(new String[e.getValue().size()][])
                    ));
                }
                // Put last so that a reader finding this entry sees a finished split. The key set
                // is copied because keySet() is a view of the caller's map.
                deferredOnly.put(new HashSet<String>(columnNameToValue.keySet()),
                        new InMemoryArrayTestDataSet(getTestDataProperties(),
                        columns,
                        workingDefered.toArray(new String[workingDefered.size()][])
                ));
            }
        });
    }

    Function<String[], Map<String, String>> makeRowToKeyGenerator(final Set<String> columnNames) {
        return new Function<String[], Map<String, String>>() {
            // Indices are resolved once per generator, not once per row.
            Map<String, Integer> indicies = findColumnIndices(columnNames);
            @Override
            public Map<String, String> apply(String[] row) {
                int size = columnNames.size();
                // With one column the for-each returns on its only entry as a singletonMap; any
                // other size fills a HashMap.
                switch (size) {
                case 1 :
                    for (Map.Entry<String, Integer> e : indicies.entrySet()) {
                        return Collections.singletonMap(e.getKey(), row[e.getValue()]);
                    }
                default :
                    Map<String, String> v = new HashMap<String, String>(size);
                    for (Map.Entry<String, Integer> e : indicies.entrySet()) {
                        v.put(e.getKey(), row[e.getValue()]);
                    }
                    return v;
                }
            }
        };
    }

    Map<String, Integer> findColumnIndices(Set<String> columnNames) {
        int size = columnNames.size();
        switch (size) {
        // Same single-entry shortcut as the key generator; the indices come from getColumnIndex.
        case 1:
            for (String col : columnNames) {
                return Collections.singletonMap(col, getColumnIndex(col));
            }
        default:
            Map<String, Integer> v = new HashMap<String, Integer>(size);
            for (String col : columnNames) {
                v.put(col, getColumnIndex(col));
            }
            return v;
        }

    }

    static Predicate<Collection<String>> makeCheckDefered(String[] deferedMatchRegex) {
        if ( deferedMatchRegex == null || deferedMatchRegex.length == 0 ) {
            return Predicates.none();
        }

        Collection<Pattern> patterns = new ArrayList<Pattern>(deferedMatchRegex.length);
        for (String regex : deferedMatchRegex) {
            patterns.add(Pattern.compile(regex));
        }

        return new Predicate<Collection<String>>() {
            // Null values are skipped, and Matcher.matches needs the whole string to match, so a
            // pattern ANY matches the value ANY but not ANYTHING.
            @Override public boolean matches(Collection<String> t) {
                DATA : for (String data : t) {
                    if ( data != null ) {
                        for (Pattern p : patterns) {
                            if ( p.matcher(data).matches() ) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };
    }

    @Override
    public <T> T getAdapter(Class<T> type) {
        if ( PrefilteredTestDataSetFactory.class.equals(type)) {
            PrefilteredTestDataSetFactory o = new PrefilteredTestDataSetFactory() {
                @Override
                public RandomAccessTestDataSet createPrefilteredCopy(Map<String, String> predicates, String[] deferedMatchRegex) {
                    // An empty predicate map yields null instead of a copy.
                    if ( predicates.isEmpty() ) {
                        return null;
                    }
                    RandomAccessTestDataSet subSet;
                    try {
                        subSet = lookupSubSet(predicates, deferedMatchRegex);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and answers null, because
                        // createPrefilteredCopy cannot throw InterruptedException.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                    return subSet;
                }
            };
            return type.cast(o);
        }
        return super.getAdapter(type);
    }
}
