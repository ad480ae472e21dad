/*
 * Stand-in for the WS-I test tools' AssertionResultType (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 * Which assertion results a report lists.
 */
package org.wsi.test.analyzer.config;

public final class AssertionResultType {
	public static final AssertionResultType ALL = new AssertionResultType("all");
	public static final AssertionResultType NOT_PASSED = new AssertionResultType("notPassed");
	public static final AssertionResultType ONLY_FAILED = new AssertionResultType("onlyFailed");
	public static final AssertionResultType NOT_INFO = new AssertionResultType("notInfo");

	private final String name;

	private AssertionResultType(String name) {
		this.name = name;
	}

	public boolean isAll() {
		return this == ALL;
	}

	public boolean isNotPassed() {
		return this == NOT_PASSED;
	}

	public boolean isFailedOnly() {
		return this == ONLY_FAILED;
	}

	public boolean isNotInfo() {
		return this == NOT_INFO;
	}

	/** Whether a result (passed, failed, warning, notApplicable, notTested, ...) is listed. */
	public boolean lists(String result) {
		if (isFailedOnly()) {
			return "failed".equals(result);
		}
		if (isNotPassed()) {
			return !"passed".equals(result);
		}
		if (isNotInfo()) {
			return !"notApplicable".equals(result) && !"prereqFailed".equals(result);
		}
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
