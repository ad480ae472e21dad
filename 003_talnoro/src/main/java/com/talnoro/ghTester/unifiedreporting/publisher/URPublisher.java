/*
 * Publishes a test result and its report link to a unified reporting server, then returns a
 * confirmation message for the user. The main publish overload resolves the server URL and project
 * name and asks the publish options to check the server. It then either publishes a new result
 * with the report or attaches the report to an existing result, and after that updates that
 * result's verdict. The other two overloads forward to it, either wrapping a numeric execution ID
 * in a completed future or passing no future. Failures are never thrown: they are logged, added to
 * the caller's problem list, and the method returns null.
 */
package com.talnoro.ghTester.unifiedreporting.publisher;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ResultsServerUrlCmdLineLogging;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.unifiedreporting.model.URFunctionalReportDetail;
import com.talnoro.ghTester.unifiedreporting.ui.URUtils;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.cmdline.CommandLinePublishOptions;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultUpdateDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class URPublisher {
    private static final Logger LOGGER = Logger.getLogger(URPublisher.class.getName());

    public String publish(List<ResultPublisherProblem> problems, IApplicationItem item, EditableResource resource,
                       Future<Object> executionId, IResultDetails resultDetails, boolean isOverwrite, IProgressMonitor monitor) {
        String message = null;
        try {
            LOGGER.log(Level.INFO, "Publishing result and report");

            ServerSettings settings = resource.getProject().getProjectDefinition().getServerSettings();
            // A publish URL held by the server execution helper takes priority, and the project's
            // automation server settings are consulted only when it is null.
            String resultsPublishURL = ServerExecutionHelper.getInstance().getResultsPublishURL();
            if (resultsPublishURL == null) {
                resultsPublishURL = URUtils.getUnifiedReportingURL(settings.getAutomationServerSettings());
            }

            String projectName = settings.getAutomationServerSettings().getServerProject().getName();

            // Falls back to the local project definition's name when the server project has no
            // name.
            if (projectName == null) {
                projectName = resource.getProject().getProjectDefinition().getName();
            }
            CommandLinePublishOptions options = new CommandLinePublishOptions(resultsPublishURL, projectName);
            // The server check runs with a NullProgressMonitor, so the caller's monitor shows no
            // progress for it, and any exception it throws is recorded by the catch block below.
            options.checkServer(new NullProgressMonitor());
            URInstance urServer = options.getUnifiedReportingInstance();
            String projectId = options.getProjectId();
            String resultId = options.getResultId();

            // This is null in CTRDP mode, so nothing is published there, but an existing result
            // still gets its verdict updated below.
            URFunctionalReportDetail reportDetail = createReportDetails(item, resource, executionId);

            IResultsRegistry resultsRegistry = urServer.getResultsRegistry();

            if (reportDetail != null) {
                // With no known result ID a new result is published together with the report;
                // otherwise the report is attached to that existing result.
                if (resultId == null) {
                    resultsRegistry.publishResult(projectId, resultDetails, reportDetail, isOverwrite, monitor);
                } else {
                    resultsRegistry.publishReport(projectId, resultId, reportDetail, isOverwrite, monitor);
                }
            }

            if (resultId != null) {
                // Only the verdict is pushed to an existing result, through the adapter built by
                // deriveUpdateDetails.
                resultsRegistry.updateResult(projectId, resultId, deriveUpdateDetails(resultDetails), monitor);
            }

            // Keep only the scheme, host and port of the publish URL for the message
            final URI uri = new URI(resultsPublishURL);
            final String publishURL = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), null, null , null).toASCIIString();

        	// Prefers the options' project name; otherwise the helper looks up a name for the ID,
        	// and the ID itself is passed as the fallback.
        	message = MessageFormat.format(GHMessages.URPublisher_PUBLISH_DONE_V10,
        			(options.getProjectName() != null ? options.getProjectName() : ServerExecutionHelper.getInstance().getProjectNameForId(options.getProjectId(), options.getProjectId())),
        			publishURL);
        } catch (Exception e) {
            // The exception is swallowed here, so callers must check problems to detect failure,
            // and message stays null.
            LOGGER.log(Level.SEVERE, "A failure occurred publishing result and report: " + e, e);
            problems.add(new ResultPublisherProblem(GHMessages.URPublisher_failedToPublishResultToServer, e));
        }

        return message;
    }

    public String publish(List<ResultPublisherProblem> problems, IApplicationItem item, EditableResource resource,
                       long executionId, IResultDetails resultDetails, boolean isOverwrite, NullProgressMonitor monitor) {
        // Wraps the numeric ID in an already completed future, so the get() in createReportDetails
        // returns at once.
        return publish(problems, item, resource, CompletableFuture.completedFuture(executionId), resultDetails, isOverwrite, monitor);
    }

    public String publish(List<ResultPublisherProblem> problems, IApplicationItem item, EditableResource resource,
    					  IResultDetails resultDetails, boolean isOverwrite, NullProgressMonitor monitor) {
    	// A null future makes createReportDetails use the results URL that carries no report
    	// details.
    	return publish(problems, item, resource, (Future<Object>)null, resultDetails, isOverwrite, monitor);
    }

    /**
     * Blocks on executionId.get() until the ID is available, and an interruption or a failed
     * future propagates to publish's catch block; the URL then depends on whether an ID is
     * present.
     */
    private URFunctionalReportDetail createReportDetails(IApplicationItem item, EditableResource resource, Future<Object> executionId)
            throws InterruptedException, ExecutionException, MalformedURLException, URISyntaxException {

        if (TestLogger.isCTRDP()) {
            return null;
        }

        String url;

        if (executionId == null || executionId.get() == null) {
        	url = CmdLineProjectWorkspace.getNoReportDetailsResultsURL(resource.getProject());
        } else {
            url = CmdLineProjectWorkspace.getResultsURL(resource.getProject(), ResultsServerUrlCmdLineLogging.ABSOLUTE, item, executionId);
        }

        return  new URFunctionalReportDetail(url);
    }

    /**
     * Exposes only the verdict, and reads it from the captured details on each call rather than
     * copying it.
     */
    private static IResultUpdateDetails deriveUpdateDetails(IResultDetails details) {
        return new IResultUpdateDetails() {
            @Override
            public ResultVerdict getVerdict() {
                return details.getVerdict();
            }
        };
    }

}
