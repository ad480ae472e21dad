/*
 * Null-tolerant helpers over models and providers. A null input gives an empty set for search
 * parameters, false for the flags, and null for task parameters and operators.
 */
package com.talnoro.ghTester.bpm.model;

import java.util.Collection;
import java.util.Collections;

public class BPMNodeModelUtils {
	public static Collection<String> getSearchParameters(BPMNodeModel model, String queue) {
		if (model != null) {
			BPMQueue q = model.getQueue(queue);
			if (q != null)
				return q.getSearchParameters();
		}
		// An unknown queue name also yields the empty set, not null.
		return Collections.emptySet();
	}
	
	public static Collection<String> getSearchParameters(BPMNodeModelProvider provider, String queue) {
		if (provider != null)
			return getSearchParameters(provider.getModel(), queue);
		return Collections.emptySet();	
	}
	
	public static boolean isProcedureSupported(BPMNodeModelProvider provider) {
		if (provider != null)
			return provider.isProcedureSupported();
		return false;
	}
	
	public static boolean isQueueSupported(BPMNodeModelProvider provider) {
		if (provider != null)
			return provider.isQueueSupported();
		return false;
	}
	
	public static Collection<String> getTaskSearchParameters(BPMNodeModelProvider provider) {
		if (provider != null)
			return provider.getTaskSearchParameters();
		return null;
	}
	
	public static Collection<? extends Collection<String>> getSearchOperators(BPMNodeModelProvider provider) {
		if (provider != null)
			return provider.getSearchOperators();
		return null;
	}
	
	public static boolean isServerSideFilterSupported(BPMNodeModelProvider provider) {
		Collection<? extends Collection<String>> operators = getSearchOperators(provider);
		// True only when the operators are non-null and non-empty, so a provider that returns
		// null, such as the null provider, reports no server-side filtering.
		if (operators != null && !operators.isEmpty())
			return true;
		return false;
	}
}
