/*
 * Carries the grouping column name and the successive-nulls flag used to wrap a test data set in a
 * grouping decorator.
 */
package com.talnoro.ghTester.testData;

/**
 * Encapsulates options for constructing decorated test data sources/sets.
 *
 */
public class ViewOptions {
	/**
	 * Returns null rather than an instance when groupName is null, and a null ViewOptions makes
	 * cursor creation skip the grouping decorator.
	 */
	static public ViewOptions withGroups(String groupName, boolean includeSuccessiveNulls){
		return groupName == null ? null : new ViewOptions(groupName, includeSuccessiveNulls);
	}

	private final String groupName;
	private final boolean includeSuccessiveNulls;

	private ViewOptions(String groupName, boolean includeSuccessiveNulls) {
		this.groupName = groupName;
		this.includeSuccessiveNulls = includeSuccessiveNulls;
	}

	public String getGroupingName() {
		return groupName;
	}

	public boolean isIncludeSuccessiveNulls() {
		return includeSuccessiveNulls;
	}
}
