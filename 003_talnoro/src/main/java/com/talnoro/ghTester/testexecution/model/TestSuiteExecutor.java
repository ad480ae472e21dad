/*
 * Launches a test suite run. It asks the user for an archive policy date, fetches the suite, picks
 * an execution filter and runs the suite compilation checks. It then applies the auto-save step to
 * older suites, builds a SuiteJob, registers it with the workspace job model and starts it on its
 * own thread. A listener on the job publishes results once the job reaches the COMPLETED phase.
 * Every failure before the job is handed to the executor ends the method with false, and the
 * compilation checks show their error in a dialog.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.suites.SuiteAutoSaver;
import com.talnoro.ghTester.compilation.suites.SuiteCompilationUtils;
import com.talnoro.ghTester.compilation.suites.SuiteCyclicDependencyException;
import com.talnoro.ghTester.compilation.suites.SuiteInvalidScenarioPacingException;
import com.talnoro.ghTester.compilation.suites.SuiteNestedParallelException;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.CancelExecutionException;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherRunner;
import com.talnoro.ghTester.runtime.testsuite.LabelGenerator;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.ghTester.suite.archive.policies.ui.SuiteRunArchivePolicyDialog;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestSuiteExecutor implements ResourceExecutor {
    @Override
    public boolean execute(final ExecutorContext context, final IApplicationItem item, final ExecuteResourceModifiers mods, final IProgressMonitor monitor) {
        // Any exception from the policy dialog aborts the launch with false before any job exists;
        // otherwise the returned date is passed to the SuiteJob as its archive policy date.
        Date policyDate = null;
        try {
            policyDate = SuiteRunArchivePolicyDialog.getSuiteRunArchivePolicy(context.getWorkbenchWindow().getFrame(), context.getProject());
        } catch (Exception e) {
            return false;
        }

        // This cast sits outside the try block, so a fetched item that is not a TestSuiteResource
        // throws to the caller instead of returning false.
        final TestSuiteResource ts = (TestSuiteResource)context.getResourceFetcher().fetch(item);
        final EditableResourceFetcher fetcher = context.getResourceFetcher();

        // A filter supplied by the modifiers must be a SuiteExecutionFilter, because the SuiteJob
        // constructor receives it cast; a ClassCastException there is caught below and turns into
        // false.
        ExecutionFilter filter = mods.getExecutionFilter(context.getProject(), item);
        if (filter == null) {
            filter = new SuiteExecutionFilter();
        }

        // The generator's visitor walks the suite during the compilation checks, and its value is
        // read only afterwards as the job's label.
        LabelGenerator label = new LabelGenerator(context.getProject().getEnvironmentRegistry(), context.getEnvironmentID());

        // Validation runs before auto-save and job creation, so a suite that fails any check is
        // neither saved nor run.
        if (!X_valildateCompilation(context, item, ts, Collections.singleton(label.getVisitor()))) {
            return false;
        }

        try {
            // Apply all changes made to older Test Suites and warn if an exception occurs while doing this.
            if (!X_autoSaveOldSuite(context, ts)) {
                return false;
            }
            final EnvironmentRegistry envReg = context.getProject().getEnvironmentRegistry();
            final SuiteJob tsj = new SuiteJob(
                context.getWorkspace(),
                context.getProjectIndirection(),
                context.getHttpServices(),
                ts,
                fetcher,
                envReg,
                context.getEnvironmentID(),
                context.getExecutionEnvironment(),
                context,
                (SuiteExecutionFilter)filter,
                mods.isOverwriteExpectedMessage(item),
                label.getValue(),
                policyDate,
                context.getProject().getProjectDefinition().getSecurityToken(),context.getWorkspace());

            // Slow-fail is forced from the modifiers after construction rather than passed to the
            // constructor.
            tsj.setForceSlowFail(mods.isSlowFail());

            tsj.addJobStatusListener(new JobStatusListener() {
                @Override
                public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                    // Other phase changes are ignored; results are published only when the job
                    // reaches COMPLETED, using the suite, the final state and the workbench frame.
                    if (currentPhase == JobPhase.COMPLETED) {
                        final ResultPublisherRunner runner = new ResultPublisherRunner();
                        runner.publishResults(context.getProjectIndirection().get(),
                                              ts, job,
                                              currentState, context.getWorkspace().isWorkbench(), context.getWorkbenchWindow().getFrame());
                    }
                }
            });

            // The job is added to the job model before it is handed to the executor, so it is
            // already registered when its thread starts.
            context.getWorkspace().getJobModel().addInfo(tsj);
            context.getWorkspace().getJobExecutor().executeInOwnThread(tsj);

        }
        catch (final Exception ex) {
            // A CancelExecutionException is a quiet abort with no stack trace; any other exception
            // is printed, and both cases return false.
            if (!(ex instanceof CancelExecutionException)) {
                ex.printStackTrace();
            }

            return false;
        }

        // True means the job was submitted to its thread, not that the suite passed.
        return true;
    }

    /**
     * Only the three listed exception types are caught; each shows its message in an error dialog
     * over the workbench frame and yields false, while anything else propagates to the caller.
     */
    private boolean X_valildateCompilation(final ExecutorContext context, final IApplicationItem item, final TestSuiteResource ts, final Collection<? extends Visitor<SuiteCompilationUtils.WalkNode>> visitors) {
        try {
            SuiteCompilationUtils.doAllChecks(ts, context.getProject(), visitors);
            return true;

        } catch (final SuiteCyclicDependencyException ex) {
            GeneralGUIUtils.showError(ex.getMessage(), context.getWorkbenchWindow().getFrame());

            return false;
        } catch (final SuiteNestedParallelException e) {
            GeneralGUIUtils.showError(e.getMessage(), context.getWorkbenchWindow().getFrame());
            return false;
        } catch (final SuiteInvalidScenarioPacingException e) {
            GeneralGUIUtils.showError(e.getMessage(), context.getWorkbenchWindow().getFrame());
            return false;
        }
    }

    /**
     * The result of SuiteAutoSaver.autoSave is returned as is, for suites selected by the
     * TestSuiteResource match constant; each error text reported to the handler is formatted into
     * the localized message and shown in a dialog.
     */
    private boolean X_autoSaveOldSuite(final ExecutorContext context, final TestSuiteResource ts) {
        SuiteAutoSaver.SuiteAutoSaveErrorHandler errorHandler = new SuiteAutoSaver.SuiteAutoSaveErrorHandler() {
            @Override
            public void error(final String errorText) {
                GeneralGUIUtils.showError(
                        MessageFormat.format(GHMessages.TestSuiteExecutor_failedToUpdateOldTestSuite, errorText),
                        context.getWorkbenchWindow().getFrame());
            }
        };
        return SuiteAutoSaver.autoSave(
                        ts,
                        context.getProject().getApplicationModel(),
                        TestSuiteResource.MATCH_PRE_V5_1_12_SUITES,
                        errorHandler);
    }
}
