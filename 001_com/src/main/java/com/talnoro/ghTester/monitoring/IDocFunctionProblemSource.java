/*
 * Problem source whose text names the IDoc fetch function.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.problems.ProblemSource;

final class IDocFunctionProblemSource implements ProblemSource {

	@Override
	public String toString() {
		return "IDoc Fetch Function";
	}
}
