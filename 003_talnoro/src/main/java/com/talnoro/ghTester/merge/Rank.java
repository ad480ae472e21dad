package com.talnoro.ghTester.merge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class Rank {
	
	private Rank() {		
	}
	
	/**
	 * From a given set of collections, give an ordering of all the values in
	 * those collections, where each collection is thought of as an ordering of
	 * its own values. Repeated values within one collection only count at
	 * their first position.
	 * <p>
	 * <b>How does the algorithm work?</b><br>
	 * Within each collection the first value scores 0 points, the second -1,
	 * the third -2 and so on. The points of each value are summed over all
	 * collections and the value with the highest total is taken next. That
	 * value is then removed from every collection and the scoring runs again,
	 * until no values are left. Where values tie, the order between them is
	 * undefined.
	 * @param values A set of containers that are assumed to have some order 
	 *        within themselves.
	 * @return A {@link List} of all values referenced by the constituent
	 *         collections in preferred order, where order can be ambiguous in
	 *         some cases.
	 */
	static <T> List<T> rank(Iterable<? extends Collection<T>> values) {
		// The result is built in the order values win, so it holds each distinct value exactly
		// once.
		List<T> done = new LinkedList<T>();
		
		// The working copies are LinkedHashSets so a value repeated in one collection scores only
		// at its first position, and removing winners never changes the caller's collections.
		Collection<LinkedHashSet<T>> uniqueOrdered = asLinkedSetsCopy(values);
		
		Map<T, Integer> numOfMarks;
		// Each round removes one winner from every set, so the loop runs once per distinct value
		// and ends when all sets are empty.
		while (!(numOfMarks = scoreValuesByPosition(uniqueOrdered)).isEmpty()) {
			T winner = keyWithMaxValue(numOfMarks);
			done.add(winner);
			for (Collection<T> c : uniqueOrdered) {
				c.remove(winner);
			}
		}
		
		return done;
	}
	
	/**
	 * Returns null for an empty map. On a tie, the first entry seen wins, and HashMap iteration
	 * order is unspecified, so ties resolve arbitrarily.
	 */
	private static <K, V extends Comparable<V>> K keyWithMaxValue(Map<K, V> data) {		
		Iterator<Map.Entry<K, V>> i = data.entrySet().iterator();
		if (!i.hasNext()) {
			return null;
		}
		
		Map.Entry<K, V> each = i.next();
		K maxKey = each.getKey();
		V maxValue = each.getValue();
		
		for (; i.hasNext(); ) {
			each = i.next();
			if (maxValue.compareTo(each.getValue()) < 0) {
				maxValue = each.getValue();
				maxKey = each.getKey();
			}
		}
		
		return maxKey;
	}
	
	/**
	 * Example: [a, b, c] and [b, a] give a = 0 + -1 = -1, b = -1 + 0 = -1, c = -2. A collection
	 * that lacks a value adds nothing, the same as ranking it first.
	 */
	private static <T> Map<T, Integer> scoreValuesByPosition(Iterable<? extends Iterable<T>> values) {
		Map<T, Integer> allMarks = new HashMap<T, Integer>();
		for (Iterable<T> value : values) {
			// The mark restarts at 0 for each collection.
			int mark = 0;
			
			for (T t : value) {						
				Integer numOfMarks = allMarks.get(t);
				if (numOfMarks == null) {
					allMarks.put(t, mark);
				}
				else {
					allMarks.put(t, numOfMarks + mark);
				}
				mark--;
			}
		}
		
		return allMarks;
	}
	
	private static <T> Collection<LinkedHashSet<T>> asLinkedSetsCopy(Iterable<? extends Collection<T>> nonUnique) {
		Collection<LinkedHashSet<T>> uniqueOrdered = new ArrayList<LinkedHashSet<T>>();
		
		for (Collection<T> value : nonUnique) {
			uniqueOrdered.add(new LinkedHashSet<T>(value));
		}
		
		return uniqueOrdered;
	}
}
