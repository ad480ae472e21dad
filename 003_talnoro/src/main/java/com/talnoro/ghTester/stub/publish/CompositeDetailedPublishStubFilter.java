/*
 * Combines several detailed filters into one. A stub passes testFilter or matchesFilter when any
 * member filter accepts it, checking members in the order given. The rejected and matched
 * identifier sets are the unions of the members' sets.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter.StubIdentifier;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompositeDetailedPublishStubFilter  implements DetailedPublishStubFilter {

	private final Collection<DetailedPublishStubFilter> filters;

	public CompositeDetailedPublishStubFilter(
			DetailedPublishStubFilter... filters) {
		// Arrays.asList wraps the varargs array. With no filters, both tests return false and both
		// sets are empty.
		this.filters = Arrays.asList(filters);
	}

	@Override
	public boolean testFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext) {
		return filters.stream()
				.anyMatch(f -> f.testFilter(stub, hierarchyContext));
	}

	@Override
	public boolean matchesFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext) {
		return filters.stream()
				.anyMatch(f -> f.matchesFilter(stub, hierarchyContext));
	}

	@Override
	public Set<StubIdentifier> getRejectedStubs() {
		return filters.stream()
				.flatMap(f -> f.getRejectedStubs().stream())
				.collect(Collectors.toSet());
	}

	@Override
	public Set<StubIdentifier> getMatchedStubs() {
		// distinct drops repeated filter instances before merging, and the set collector removes
		// duplicate identifiers in any case.
		return filters.stream()
				.distinct()
				.flatMap(f -> f.getMatchedStubs().stream())
				.collect(Collectors.toSet());
	}
}
