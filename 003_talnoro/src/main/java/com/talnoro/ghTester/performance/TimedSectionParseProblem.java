/*
 * Reports a problem found while parsing timed sections, with a fixed type code and a localized
 * type description.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

public class TimedSectionParseProblem extends AbstractProblem {

	public TimedSectionParseProblem(ProblemSource source, String report, int level) {
		super(source, report, level);
	}

	@Override
	public int getType() {
		return 6912;
	}

	@Override
	public String getTypeDescription() {
		return GHMessages.TimedSectionParseProblem_timedSectionParsing;
	}
}
