/*
 * Defines a distributed test in which every agent is given work. At the start it writes a console
 * message naming the remote execution. For each agent it logs the agent URL and asks the master
 * controller to prepare a task for this test's resource and name.
 */
package com.talnoro.ghTester.remote;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.DistributedTest;
import com.talnoro.ghTester.performance.MasterController;
import com.talnoro.ghTester.performance.MasterControllerException;
import com.talnoro.ghTester.performance.SlaveAgentDefinition;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;

import java.text.MessageFormat;

/**
 * Represents distributed test of remotely executing something.
 */
public class RemoteExecutionDistributedTest extends DistributedTest {
	public RemoteExecutionDistributedTest(final MasterController master,
	                                      final SlaveAgentDefinition[] slaves,
	                                      final String resourceID,
	                                      final String name) {
		super(-1L, master, slaves, resourceID, name);
	}
	
	/**
	 * Returns true unconditionally, so no agent is ever skipped.
	 */
	@Override
	protected boolean hasWork(final SlaveAgentDefinition sad) {
		return true;
	}

	@Override
	protected void prepareEnd(final Console console) {
		// do nothing
	}

	/**
	 * Returns whatever int master.prepareTask yields, passing along this test's parent test id,
	 * resource ID and name.
	 */
	@Override
	protected int prepareSlaveTask(final SlaveAgentDefinition sad, final MasterController master, final Console console)
	throws MasterControllerException {
		console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.RemoteExecutionDistributedTest_preparingExecution, getName(), sad.getURL())));
		return master.prepareTask(this, getParentTestId(), sad, getResourceID(), getName(), 0, -1, -1, true, -1);
	}

	@Override
	protected void prepareStart(final Console console) {
		console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.RemoteExecutionDistributedTest_preparingRemoteExecution, getName())));
	}
}
