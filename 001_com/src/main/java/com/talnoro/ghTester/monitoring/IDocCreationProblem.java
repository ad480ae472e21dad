/*
 * Records a failure to build one IDoc as a Problem for the problems model. It carries the IDoc's
 * type, number, cause, a level and a MessageFormat pattern. The three-argument constructor
 * supplies level 3 and a fixed retrieval-failure pattern.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;

import java.text.MessageFormat;

class IDocCreationProblem implements Problem {

	private final String idocNumber;
	private final String idocType;
	private final Throwable cause;
	private final int level;
	private final String message;

	public IDocCreationProblem(String idocType, String idocNumber, Throwable cause) {
		this(idocType, idocNumber, cause, 3, "IDoc retrieval failed for idoc {0} of type {1}");
	}

	public IDocCreationProblem(String idocType, String idocNumber, Throwable cause, int level, String message) {

		super();
		this.idocType = idocType;
		this.idocNumber = idocNumber;
		this.cause = cause;
		this.level = level;
		this.message = message;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public String getTypeDescription() {
		return "IDoc retrieval problem";
	}

	@Override
	public String getReport() {
		// The report is formatted on each call, with {0} filled by the IDoc number and {1} by the
		// type; quotes and braces in the pattern are MessageFormat syntax.
		return MessageFormat.format(message, idocNumber, idocType);
	}

	@Override
	public ProblemSource getSource() {
		return new IDocFunctionProblemSource();
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
