/*
 * Records one failed IDoc retrieval or creation as a Problem: the IDoc type and number, an
 * optional cause, a severity level and a MessageFormat pattern. The constructor takes the type
 * before the number, but getReport fills the pattern with the number as {0} and the type as {1}.
 */
package com.talnoro.sap.idoc.creation;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;

import java.text.MessageFormat;

public class IDocCreationProblem implements Problem {
	private final String idocNumber;
	private final String idocType;

	private final Throwable cause;
	private final int level;
	private final String message;

	public IDocCreationProblem(String idocType, String idocNumber, Throwable cause) {
		// Uses level 3 and the default retrieval-failed pattern. The cause may be null, as in
		// TesterIDoc's skipped-segment reports.
		this(idocType, idocNumber, cause, 3, "IDoc retrieval failed for idoc {0} of type {1}");
	}
	
	public IDocCreationProblem(String idocType, String idocNumber, Throwable cause, int level, String message) {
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
		// For example, the pattern "idoc {0} of type {1}" with number 42 and type ORDERS05 gives
		// "idoc 42 of type ORDERS05".
		return MessageFormat.format(message, idocNumber, idocType);
	}

	@Override
	public ProblemSource getSource() {
		return new IDocFunctionProblemSource();
	}

	public Throwable getCause() {
		return cause;
	}
}
