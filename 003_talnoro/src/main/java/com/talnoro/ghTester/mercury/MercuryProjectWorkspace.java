/*
 * Adapts the command-line project workspace for runs started through the QC integration. Result
 * URLs and deep links for each test item go to a MercuryConsole, which is given the file name at
 * construction. A flag fixed at construction decides whether the workspace attaches to a project
 * that is already running. In that mode, open and close only fire workspace events and log to
 * QCLogger, no HTTP port is looked up, and the superclass gets the inverse of the flag; otherwise
 * all three fall through to the superclass.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.CmdLineConsole;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.ResultsServerUrlCmdLineLogging;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.runtime.ConsoleEvent;

import java.text.MessageFormat;
import java.util.logging.Level;

public class MercuryProjectWorkspace extends CmdLineProjectWorkspace
{
	private final boolean m_isInRunningProject;

	public MercuryProjectWorkspace(Project project, ExecutionHistory history, ExecutionSettings settings, String filename)
	{
		// Defaults to standalone mode, so open, close and port lookup keep the superclass
		// behaviour.
		this(project, history, settings, filename, false);
	}

	public MercuryProjectWorkspace(Project project, ExecutionHistory history, ExecutionSettings settings, String filename, boolean isInRunningProject)
	{
		super(project, history, settings, ResultsServerUrlCmdLineLogging.ABSOLUTE, !isInRunningProject);

		m_isInRunningProject = isInRunningProject;

		// Runs only after super(...) has finished; the cast in X_getMercuryConsole assumes the
		// application console is the MercuryConsole built by createCmdLineConsole.
		X_getMercuryConsole().setFile(filename);
	}

	@Override
	protected CmdLineConsole createCmdLineConsole()
	{
		return new MercuryConsole();
	}

	@Override
	protected void writeResultsURLToConsole(ConsoleEvent consoleEvent, String message)
	{
		X_getMercuryConsole().doWritePreceedingln(consoleEvent, MessageFormat.format(GHMessages.MercuryProjectWorkspace_testResult, message));
	}

	@Override
	protected void writeTestLinksToConsole(ConsoleEvent consoleEvent, IApplicationItem item)
	{
		// The editor link carries the project id and name plus the item's id, name and type, and
		// the item name is also the message's second argument.
		DeepLink editorLink = new DeepLink.Builder(getProject().getId())
				.projectName(getProject().getProjectDefinition().getName())
				.applicationItemId(item.getID())
				.applicationItemName(item.getName())
				.applicationItemType(item.getType()).build();
		X_getMercuryConsole().doWritePreceedingln(consoleEvent, MessageFormat.format(GHMessages.MercuryProjectWorkspace_open, editorLink.toURLString(), item.getName()));
	}

	@Override
	protected void writeTestResultLinksToConsole(ConsoleEvent consoleEvent, IApplicationItem item, Long executionId, Long suiteId, Long suiteExecutionId)
	{
		// With no execution id nothing is written; missing suite and suite-execution ids reach the
		// builder as null and do not stop the link.
		if (executionId != null)
		{
			DeepLink resultsLink = new DeepLink.Builder(getProject().getId())
					.applicationItemType(item.getType())
					.applicationItemId(item.getID())
					.applicationItemExecutionId(executionId.toString())
					.suiteId(suiteId != null ? suiteId.toString() : null)
					.suiteExecutionId(suiteExecutionId != null ? suiteExecutionId.toString() : null)
					.build();

			if(resultsLink != null)
			{
				X_getMercuryConsole().doWritePreceedingln(consoleEvent, MessageFormat.format(GHMessages.MercuryProjectWorkspace_result, resultsLink.toURLString(), item.getName()));
			}
		}

	}

	@Override
	protected boolean isApplicationLicenceRequired(ExecutionSettings executionSettings)
	{
		// Returns false whatever the settings hold, so neither mode asks for an application
		// licence.
		return false;
	}

	@Override
	protected void doOpen() throws ProjectException
	{
		if (m_isInRunningProject)
		{
			// Attached to a running project, the superclass open is skipped and only listeners are
			// told; the log line is kept only once QCLogger has been set up.
			fireWorkspaceOpened();
			QCLogger.log(Level.FINEST, "Opened the workspace.");
		}
		else
		{
			super.doOpen();
		}
	}

	@Override
	protected void doClose()
	{
		if (m_isInRunningProject)
		{
			fireWorkspaceClosed();
			QCLogger.log(Level.FINEST, "Closed the workspace.");
		}
		else
		{
			super.doClose();
		}
	}

	@Override
	protected int getSpecifiedHttpPort() throws ProjectException
	{
		if (m_isInRunningProject)
		{
			// The superclass port lookup, and any ProjectException it could throw, is bypassed in
			// this mode.
			return -1;
		}
		else
		{
			return super.getSpecifiedHttpPort();
		}
	}

	private MercuryConsole X_getMercuryConsole()
	{
		return (MercuryConsole) getApplicationConsole();
	}

};
