/*
 * A predicate that returns true to ask its caller to stop feeding input, with a finished hook run
 * once input ends. Without a comparator, digests go straight into the target in arrival order.
 * With one, inputs are held in a TreeMap and copied out in finished.
 */
package com.talnoro.ghTester.datasource;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class FinishingPredicate<T> implements Predicate<T> {

	@Override
	/**
	 * @return true if no further input should be provided to the predicate
	 */
	public abstract boolean apply(T input);

	public void finished() {		
	}

	public static <T,S> FinishingPredicate<T> newSorter(final Comparator<T> comparator, final Digest<T, S> digest, final Collection<S> target, final long maxFiles) {
		
		if(comparator == null) {
			if (maxFiles > 0) {
				return new FinishingPredicate<T>() {
					/**
					 * @return true if no further input should be provided to the predicate
					 */
					public boolean apply(T input) {
						target.add(digest.digest(input));
						
						// Counts any elements already in target, and duplicates a set target drops
						// do not raise the size.
						if(target.size() >= maxFiles) {
							return true; // stop progressing
						}
						
						return false;
					}						
				};
			} else {
				return new FinishingPredicate<T>() {
					public boolean apply(T input) {
						target.add(digest.digest(input));
						
						return false;
					}						
				};
			}
		}
		
		// Never stops early, because sorted order is only known once all input is seen.
		return new FinishingPredicate<T>() {
			Map<T, S> map = new TreeMap<T, S>(comparator);
			@Override
			public boolean apply(T input) {
				// Inputs the comparator ranks equal replace the earlier entry.
				map.put(input, digest.digest(input));
				return false;
			}
			
			@Override
			public void finished() {
				if(maxFiles > 0) {
					Iterator<S> keys = map.values().iterator();
					// Example: maxFiles 3 over five inputs adds the digests of the three
					// lowest-ranked inputs; a maxFiles of zero or less adds all.
					for (int i = 0; i < maxFiles && keys.hasNext(); i++) {
						target.add(keys.next());
					}
				} else {					
					target.addAll(map.values());
				}
			}
		};
	}
}
