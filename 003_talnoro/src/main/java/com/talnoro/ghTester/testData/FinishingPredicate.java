package com.talnoro.ghTester.testData;

import com.talnoro.lang.Predicate;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A special predicate that is intended to be passed down the stack and then when the client is finished
 * the finished method can be called to complete the work  
 */
public abstract class FinishingPredicate<T> implements Predicate<T> {
	public abstract boolean matches(T t);

	public void finished() {
	};

	public static <T,S> FinishingPredicate<T> newSorter(final Comparator<T> comparator,
														final Digest<T,S> digest,
														final Collection<S> target,
														final long maxFiles) {
		
		// no comparator: add the digests directly, without sorting
		if (comparator == null) {
			// Returning true tells the caller to stop. A maxFiles of 0 or less means no limit.
			if (maxFiles > 0) {
				return new FinishingPredicate<T>() {
					@Override
					public boolean matches(T t) {
						target.add(digest.digest(t));
						
						// Exit if we've reached the maximum number of files we require...
						if (target.size() >= maxFiles) {
							return true;
						}
						
						return false;
					}
				};			
			} else {
				return new FinishingPredicate<T>() {
					@Override
					public boolean matches(T t) {
						target.add(digest.digest(t));
						return false;
					}	
				};						
			}
		}
		
		// make a more complicated sorter...
		return new FinishingPredicate<T>() {
			// Items the comparator ranks equal share one entry, and the later digest replaces the
			// earlier.
			Map<T,S> map = new TreeMap<T, S>(comparator);
			
			public boolean matches(T t) {
				map.put(t, digest.digest(t));
				return false;
			}
			
			// Call once after the last match. With maxFiles 2 over five items, the first two in
			// comparator order are added.
			public void finished() {
				if (maxFiles > 0) {
					Iterator<S> keys = map.values().iterator();
					for(int i = 0; i < maxFiles && keys.hasNext(); i++) {
						target.add(keys.next());
					}
				} else {
					target.addAll(map.values());
				}
			};
		};
	}
}
