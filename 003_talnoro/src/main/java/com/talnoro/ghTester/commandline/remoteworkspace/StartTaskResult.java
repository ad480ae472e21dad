/*
 * Summarises a started task for callers: its id, whether compilation failed, the error texts and
 * whether a library setup problem may be the cause. create is the only way to build one, and it
 * inspects the launched job: only a CompilationFailureJob yields a failure, with each compile
 * problem turned into display text. Action definition problems get extra context, while any other
 * problem uses its own report.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import com.talnoro.ghTester.gui.CompilationFailureJob;
import com.talnoro.ghTester.gui.ResourceProblemSource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.LibraryProblemSource;
import com.talnoro.ghTester.project.core.NoLibraryDefinedProblemSource;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.problems.Problem;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This is a light-weight class containing information about the result of a
 * StartTask call
 *
 */
public class StartTaskResult {

    /**
     * Every field is final and set once by create, so an instance never changes after it is built.
     */
    private final int taskId;
    private final List<String> compilationErrors;
    private final boolean compilationFailed;
    private final boolean potentialLibraryConfigurationProblem;

    private StartTaskResult(int taskId, boolean compilationFailed, List<String> compilationErrors, boolean potentialLibraryConfigurationProblem) {
        this.taskId = taskId;
        this.potentialLibraryConfigurationProblem = potentialLibraryConfigurationProblem;
        this.compilationErrors = compilationErrors;
        this.compilationFailed = compilationFailed;
    }

    /**
     * For a normal job the result has an empty error list and both flags false; for a
     * CompilationFailureJob both the library check and the error texts come from the same compile
     * error list.
     */
    static StartTaskResult create(ILaunch task) {
        List<String> compilationProblems = Collections.emptyList();
        boolean compilationFailed = false;
        boolean libraryProblem = false;
        if (task instanceof CompilationFailureJob) {
            compilationFailed = true;
            libraryProblem = isLibraryRelatedProblem(((CompilationFailureJob)task).getCompileErrors());
            List<String> errors = new ArrayList<>();
            for (Problem p : ((CompilationFailureJob)task).getCompileErrors()) {
                errors.add(createErrorReport(p));
            }
            // An empty error list becomes a single placeholder message, so a failed compile always
            // reports at least one error.
            compilationProblems = errors.isEmpty() ? Collections.singletonList("Unknown compilation error") : Collections.unmodifiableList(errors);
        }
        return new StartTaskResult(task.getId(), compilationFailed, compilationProblems, libraryProblem);
    }

    /**
     * @return true if any of the problems comes from a library that is missing or not defined, so
     *         the library manager's configuration may be at fault
     */
    public static boolean isLibraryRelatedProblem(List<Problem> problems) {
        // Returns on the first library-sourced problem found; an empty list yields false.
        for (Problem p : problems) {
            if (p.getSource() instanceof LibraryProblemSource || p.getSource() instanceof NoLibraryDefinedProblemSource) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param p
     *            A problem
     * @return the display text of that problem
     */
    private static String createErrorReport(Problem p) {
        // Only a resource problem whose resource is an action definition is formatted with the
        // action's display type and description ahead of the report text.
        if (p.getSource() instanceof ResourceProblemSource && ((ResourceProblemSource) p.getSource()).getResource() instanceof ActionDefinitionDescriptor) {
            ActionDefinitionDescriptor descriptor = (ActionDefinitionDescriptor) ((ResourceProblemSource) p.getSource()).getResource();
            return MessageFormat.format(GHMessages.TestActionConsoleEvent_actiontype_description_message,
                    descriptor.getDisplayType(),
                    StringUtils.isEmpty(descriptor.getBusinessDescription()) ? descriptor.getTechnicalDescription() : descriptor.getBusinessDescription(), p.getReport());
        } else {
            return p.getReport();
        }
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isCompilationFailed() {
        return compilationFailed;
    }

    public boolean isPotentialLibraryConfigurationProblem() {
        return potentialLibraryConfigurationProblem;
    }

    /**
     * The list is always unmodifiable: an empty list, a single placeholder or a wrapped error
     * list, so callers cannot add to it.
     */
    public List<String> getCompilationErrors() {
        return compilationErrors;
    }
}
