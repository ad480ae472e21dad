/*
 * Problem type reported during message import; every instance shares one problem source whose
 * display text comes from the localized message bundle. Severity is either passed in or fixed at
 * ERROR when a cause is given.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;

class MessageImportProblem extends AbstractProblem {

    /**
     * Shared by every instance; its toString supplies the source name shown for the problem.
     */
    private static final ProblemSource source = new ProblemSource() {
        @Override
        public String toString() {
            return GHMessages.MessageImportProblem_messageInport;
        }
    };

    /**
     * Used for problems with no underlying exception, such as the INFO notice from a test target;
     * the cause is passed as null.
     */
    MessageImportProblem(String report, int severity) {
        this(report, null, severity);
    }

    MessageImportProblem(String report, Throwable cause) {
        // Problems created with a cause always get severity ERROR.
        this(report, cause, Problem.ERROR);
    }

    private MessageImportProblem(String report, Throwable cause, int severity) {
        super(source, report, cause, severity);
    }

    @Override
    public String getTypeDescription() {
        return GHMessages.MessageImportProblem_messageImportProblem;
    }

}
