/*
 * Publishes the results of a finished launch through the publishers configured for the monitored
 * resource, using the ResultPublisherReportSettings it supplies. publishResults first checks that
 * the resource is a PublishableResource and the job an ExecutionIdExposer. It then keeps the
 * report settings whose WhenToPublish matches the job state and runs each matching, enabled
 * publisher in turn. Every failure becomes a ResultPublisherProblem in one shared list, which is
 * shown at the end either as a Swing dialog or as console errors. Generated HTML fragments go into
 * a map that this runner keeps across publishers and across calls.
 */
package com.talnoro.ghTester.runtime.resultpublisher;

import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ResultsServerUrlCmdLineLogging;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.customreports.CustomReportsRegistry;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.project.resultpublisher.PublishableResource;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.reportTemplates.HTMLFragment;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Manages the publishing of results for {@link ILaunch}s.
 */
public class ResultPublisherRunner {
    /**
     * Keyed by segment, this map is handed to every publisher's publish call, so fragments one
     * publisher generates are visible to the publishers after it; this class never clears it, so
     * entries also outlive a single publishResults call on the same runner.
     */
    private final Map<AbstractResultPublisher.SegmentId, HTMLFragment> m_generatedFragments = new HashMap<>();

    /**
     * Runs synchronously on the caller's thread and can block for up to five seconds waiting for
     * the execution id, plus five more per suite-job publisher while the results link is built.
     */
    public void publishResults(Project project,
        EditableResource toMonitor, ILaunch job, JobState currentState, boolean popupErrors, Component parentToPopupError) {

        // The console stays null when the job has no data, and every console write below then does
        // nothing, so problems reach only the logger.
        Console console = null;
        final JobData data = job.getData();
        if (data != null) {
            console = data.getConsole();
        }

        // The instanceof test alone already rejects null; the explicit null check only picks the
        // message suffix, because getID cannot be called on null.
        if (toMonitor == null || !(toMonitor instanceof PublishableResource)) {
            final String message = GHMessages.ResultPublisherRunner_0 + (toMonitor == null ? GHMessages.ResultPublisherRunner_1 : toMonitor.getID());
            Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, message);
            X_consoleWriteLn(console, ConsoleEventFactory.error(message));
            return;
        }
        if (!(job instanceof ExecutionIdExposer)) {
            final String message = GHMessages.ResultPublisherRunner_2
                    + job.getClass().getName();
            Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, message);
            X_consoleWriteLn(console, ConsoleEventFactory.error(message));
            return;
        }
        final ExecutionIdExposer idExposer = (ExecutionIdExposer)job;

        final PublishableResource pubable = (PublishableResource) toMonitor;
        final ResultPublishers pubs = project.getProjectDefinition().getResultPublishers();
        List<ResultPublisherDefinition> allDefns = new ArrayList<>(Arrays.asList(ResultPublisherUtils.getPublishers(project)));

        // A configured JUnit publisher keeps publishing alive even when all other publishing is
        // disabled or no publisher configuration exists.
        if (project.getJUnitPublisher() == null
                && (pubs == null || pubs.isDisableAllPublishing())) {
            // nothing to do - everything is disabled
            return;
        }

        // Returns a fresh list, so adding the JUnit settings to it below does not touch the
        // resource's own settings list.
        List<ResultPublisherReportSettings> defnsToPublish =
            X_getEnabledReports(project, pubable.getResultsPublisherReportSettings(), currentState, console);

        if (project.getJunitLegacy() && project.getJUnitPublisher() != null) {
            // Add the legacy JUnit publisher alongside the configured publishers.
            allDefns.add(project.getJUnitPublisher().getResultPublisherDefinition());
            defnsToPublish.add(project.getJUnitPublisher());
        }

        // Also covers a resource with no settings at all, for which X_getEnabledReports returns an
        // empty list.
        if (defnsToPublish.size() < 1) {
            return;
        }

        // Waits at most 5000 ms; null here means the id is not yet available, and only the
        // run-time publish path is affected, because historical publishers use their own id.
        String executionID = idExposer.getExecutionId(5000, TimeUnit.MILLISECONDS);
        final List<ResultPublisherProblem> problems = new ArrayList<>();
        if (executionID == null) {
            // Only the first selected settings entry is examined, which is safe because the list
            // is known to be non-empty here; the warning is raised when that report's first
            // segment is a real report rather than None.
            CustomReportSettings report = CustomReportsRegistry.getInstance().getReportById(defnsToPublish.get(0).getReportId());
            if (report != null) {
                List<CustomReportSegment> reportSegmentList = report.getSegments();
                if (!reportSegmentList.isEmpty()) {
                    if (reportSegmentList.get(0).getReport() != GHTesterReport.None) {
                        final String message = GHMessages.ResultPublisherRunner_3;
                        Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, message);
                        X_consoleWriteLn(console, ConsoleEventFactory.warn(message));
                        problems.add(new ResultPublisherProblem(message));
                    }
                }
            }
        }

        // A Throwable from one publisher is caught per publisher, so the publishers after it still
        // run. The failure is still recorded, with its cause, so it gets reported below.
        try {
            for (ResultPublisherReportSettings settings : defnsToPublish) {
                // Resolved against allDefns rather than the project alone, so the legacy JUnit
                // definition appended above is found too.
                ResultPublisherDefinition defn = ResultPublisherUtils.getResultPublisherByName(allDefns, settings.getResultPublisherDefinition().getSettings().getName());
                if (defn == null) {
                    String message = GHMessages.ResultPublisherRunner_4;
                    Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, message);
                    problems.add(new ResultPublisherProblem(message));
                    X_consoleWriteLn(console, ConsoleEventFactory.error(GHMessages.ResultPublisherRunner_5 + " " + settings.getResultPublisherDefinition().getSettings().getName()));
                    continue;
                }

                if (!defn.getSettings().isEnabled()) {
                    continue;
                }

                CustomReportSettings templateDefn = CustomReportsRegistry.getInstance().getReportById(settings.getReportId());

                // A missing report is tolerated for publishers whose settings say they do not need
                // one; templateDefn then reaches publish and getConsoleText as null.
                if (templateDefn == null && settings.requiresReport()) {
                    // There is not a valid report defined for this publisher.
                    String message = MessageFormat.format(GHMessages.ResultPublisherRunner_7, settings.getReportId());
                    Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, message);
                    problems.add(new ResultPublisherProblem(message));
                    X_consoleWriteLn(console, ConsoleEventFactory.error(MessageFormat.format(GHMessages.ResultPublisherRunner_8, settings.getResultPublisherDefinition().getSettings().getName(), settings.getReportId())));
                    continue;
                }

                X_consoleWriteLn(console, ConsoleEventFactory.info(settings.getConsoleText(toMonitor, templateDefn)));
                ExecutionIdExposer innerIdExposer = idExposer;
                // Historical publishing replaces the live execution id with a stored one, so
                // earlier results are published instead of this run's.
                if (settings.getWhatToPublish() == ResultPublisherReportSettings.WhatToPublish.Historical) {
                    final Long execId = settings.getHistoricalExecutionId();
                    // A stored id of null or below zero skips this publisher only; the loop goes
                    // on with the next settings.
                    if (execId == null || execId < 0) {
                        String message = GHMessages.ResultPublisherRunner_9;
                        Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, message);
                        problems.add(new ResultPublisherProblem(message));
                        X_consoleWriteLn(console, ConsoleEventFactory.error(MessageFormat.format(GHMessages.ResultPublisherRunner_10, settings.getResultPublisherDefinition().getSettings().getName(), message)));
                        continue;
                    }

                    // Ignores the timeout and returns the stored id as text at once; for example,
                    // a stored id of 42 yields "42".
                    innerIdExposer = new ExecutionIdExposer() {

                        @Override
                        public String getExecutionId(int timeout, TimeUnit units) {
                            return "" + execId;
                        }
                    };
                }
                try {
                    // The results server link is computed with the same exposer, so a historical
                    // publisher links to the historical execution.
                    defn.getResultPublisher().publish(problems, m_generatedFragments, project, job, innerIdExposer, toMonitor, defn, settings, toMonitor.getTagDataStore(),
                        templateDefn, X_getResultsServerLink(project, job, innerIdExposer));
                } catch (Throwable t) {
                    Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, t.getMessage(), t);
                    problems.add(new ResultPublisherProblem(t.getMessage(), t));
                }
            }
        } catch (Throwable t) {
            Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, t.getMessage(), t);
            problems.add(new ResultPublisherProblem(t.getMessage(), t));
        }

        // Runs even after a failure outside the per-publisher catch, so everything collected so
        // far is still reported.
        X_handleProblems(problems, console, popupErrors, parentToPopupError);
    }

    private void X_consoleWriteLn(Console console, final ConsoleEvent info) {
        // Null-tolerant because publishResults may run for a job without data and therefore
        // without a console.
        if (console != null) {
            console.writeln(info);
        }
    }

    private void X_handleProblems(final List<ResultPublisherProblem> problems, Console console, boolean popupErrors, final Component component) {
        // With no problems, no dialog is shown and nothing is written.
        if (problems.size() < 1) {
            return;
        }

        if (popupErrors) {
            // The dialog is built inside a Runnable passed to invokeLater, so the Swing work
            // happens on the event dispatch thread whatever thread publishResults ran on, and this
            // method returns without waiting for it.
            final Runnable r = new Runnable() {

                @Override
                public void run() {
                    final GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(GHMessages.ResultPublisherRunner_13);
                    b.parent(component);
                    b.title(GHMessages.ResultPublisherRunner_14);
                    b.detailedMessage(ResultPublisherUtils.formatProblems(problems));
                    GHExceptionDialog.showDialog(b);
                }
            };
            SwingUtilities.invokeLater(r);
        } else {
            for (ResultPublisherProblem p : problems) {
                // A problem with a cause gets its stack trace on a new line after the message; one
                // without a cause prints the message alone.
                final String exception = p.getCause() == null ? "" : System.lineSeparator() + ExceptionUtils.throwableToString(p.getCause());
                X_consoleWriteLn(console, ConsoleEventFactory.error(p.getMessage() + exception));
            }
        }
    }

    /**
     * Filters the resource's settings down to those whose publisher exists in the project, is
     * enabled, and whose WhenToPublish fits the job's final state.
     */
    private List<ResultPublisherReportSettings> X_getEnabledReports(Project p, List<ResultPublisherReportSettings> publishersToUse, JobState currentState, Console console) {
        List<ResultPublisherReportSettings> add = new ArrayList<>();

        // A resource with no settings list yields an empty, still mutable list instead of null, so
        // the caller can add to it and check its size safely.
        if (publishersToUse == null) {
            return add;
        }

        for (ResultPublisherReportSettings settings : publishersToUse) {
            ResultPublisherDefinition defn = ResultPublisherUtils.getResultPublisherByName(p, settings.getResultPublisherDefinition().getSettings().getName());
            if (defn == null) {
                // Undefined publishers only produce a console warning here; unlike the publish
                // loop, they are not recorded as problems.
                X_consoleWriteLn(console, ConsoleEventFactory.warn(MessageFormat.format(GHMessages.ResultPublisherRunner_skippingUndefinedPublisher, settings.getResultPublisherDefinition().getSettings().getName())));
                continue;
            }

            if (!defn.getSettings().isEnabled()) {
                continue;
            }

            // OnPass needs SUCCESSFUL and OnFail needs FAILED; for example, OnFail settings with a
            // SUCCESSFUL job are dropped, while any other WhenToPublish value is kept whatever the
            // state.
            switch (settings.getWhenToPublish()) {
            case OnPass:
                if (currentState.equals(JobState.SUCCESSFUL)) {
                    add.add(settings);
                }
                break;
            case OnFail:
                if (currentState.equals(JobState.FAILED)) {
                    add.add(settings);
                }
                break;
            default:
                add.add(settings);
                break;

            }
        }

        return add;
    }

    /**
     * Builds an absolute results server URL only for suite jobs; for any other job, or when no
     * execution id arrives within five seconds, the result is the empty string.
     */
    private String X_getResultsServerLink(Project p, ILaunch job, ExecutionIdExposer innerIdExposer) {

        String resultsServerLink = "";
        if (job instanceof SuiteJob) {
            String executionId = innerIdExposer.getExecutionId(5, TimeUnit.SECONDS);
            if (executionId != null) {
                try {
                    // The id is already known, so it is wrapped in a completed future; the checked
                    // exceptions caught below are only logged, and the link stays empty.
                    resultsServerLink = CmdLineProjectWorkspace.getResultsURL(p, ResultsServerUrlCmdLineLogging.ABSOLUTE, job.getData().getApplicationItem(), CompletableFuture.completedFuture(executionId));
                } catch (InterruptedException | ExecutionException e) {
                    Logger.getLogger(ResultPublisherRunner.class.getName()).log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        return resultsServerLink;
    }

}
