package com.talnoro.ghTester.runtime.resultpublisher;

import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ResultsServerUrlCmdLineLogging;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.runtime.jobs.ConfiguredExecutor;
import com.talnoro.ghTester.runtime.jobs.PreJobExecution;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A test's harness, run in the built product by {@link com.talnoro.ghTester.ProductHarness}'s application:
 * {@code PROJECT ENVIRONMENT-ID SUITE-ID} opens the project in a command-line workspace as RunTests
 * does, and runs the suite through what RunTests runs after the job licence check, an executor
 * that executes the job. The suite's own tests still go through the workspace's executor, with its
 * licence check.
 */
public class SuiteRunHarness {

	public static int inProduct(final String[] args) throws Exception {
		final CmdLineProjectWorkspace workspace = new CmdLineProjectWorkspace(new GHTesterProject(args[0]), new ExecutionHistory(), null,
				ResultsServerUrlCmdLineLogging.ABSOLUTE, true);
		workspace.open();
		workspace.getProject().getEnvironmentRegistry().setEnvironmentID(args[1]);
		try {
			return workspace.runWithoutSwallowingLicensingError(new StringRunTarget(args[2]), new Properties(),
					new ConfiguredExecutor(false, PreJobExecution.NONE, null), new ArrayList<>(), null, null);
		} finally {
			workspace.close();
		}
	}
}
