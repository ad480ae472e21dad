package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

/**
 * An implementation of the Problem interface which represents a message that can be reported with a SyncSource
 */
public class SyncProblem extends AbstractProblem {
	public SyncProblem(String sourceName, int level, String message, Throwable cause) {
		// The level is passed through unchanged; the source is identified only by the given name.
		super(new SyncProblemSource(sourceName), message, cause, level);
	}
	
	public String getTypeDescription() {
		return "A synchronisation message";
	}
	
	/**
	 * An implementation of ProblemSource identified by the name of the source
	 */
	private static class SyncProblemSource implements ProblemSource {
		private final String sourceName;

		public SyncProblemSource(String sourceName) {
			this.sourceName = sourceName;
		}
		
		@Override
		public String toString() {
			return sourceName;
		}
	}
}
