/*
 * Reports a failure to start an HTTP server as a problem, wrapping the source string in a private
 * ProblemSource whose toString returns that string unchanged.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

public class StartHTTPServerProblem extends AbstractProblem {

    public StartHTTPServerProblem(String source, String message, Throwable cause, int problemType) {
        super(new StartHTTPServerProblemSource(source), message, cause, problemType);
    }

    @Override
    public String getTypeDescription() {

        // The same localized description is returned for every instance, whatever the message or
        // cause.
        return GHMessages.StartHTTPServerProblem_startServerProblemDescription;
    }

    private static class StartHTTPServerProblemSource implements ProblemSource {

        private final String source;

        public StartHTTPServerProblemSource(String source) {
            super();
            this.source = source;
        }

        @Override
        public String toString() {
            return source;
        }

    }
}
