/*
 * A problem source whose text is a localized message; each IDocCreationProblem returns a new
 * instance.
 */
package com.talnoro.sap.idoc.creation;

import com.talnoro.problems.ProblemSource;
import com.talnoro.sap.nls.GHMessages;

public final class IDocFunctionProblemSource implements ProblemSource {
	
	@Override
	public String toString() {
		return GHMessages.IDocFunctionProblemSource_iDocMonitorFunction;
	}
}
