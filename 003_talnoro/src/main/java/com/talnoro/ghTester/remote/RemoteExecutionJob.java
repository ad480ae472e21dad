/*
 * Runs one application item on a single remote agent by wrapping it in a one-entry distributed
 * test series and executing it through a master controller. doExecute builds the agent, series,
 * executor and a master controller whose heartbeat handling is cut down to a fixed message with no
 * statistics, initialises the agent's API, then executes. m_terminate is shared with doTerminate:
 * it first interrupts the executing thread, after agent startup it terminates the executor, and
 * the finally block clears it and disposes the controller.
 */
package com.talnoro.ghTester.remote;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.DistributedTestSeries;
import com.talnoro.ghTester.performance.DistributedTestSeriesExecutor;
import com.talnoro.ghTester.performance.MasterController;
import com.talnoro.ghTester.performance.SlaveAgentDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.lang.Provider;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Execution job used to execute projects remotely.
 */
public class RemoteExecutionJob extends AbstractJob {
	private final ContainerServices m_httpServices;
	private final IApplicationItem m_item;
	private final String m_environmentId;
	private final String m_agentUrl;
	private final Provider<Project> m_project;
	/**
	 * Volatile so that a value written in doExecute is seen by doTerminate when that is called on
	 * another thread.
	 */
	private volatile Runnable m_terminate;
	private final SecurityContext securityContext;

	public RemoteExecutionJob(final JobData data,
	                          final Provider<Project> project,
	                          final ContainerServices httpServices,
	                          final IApplicationItem item,
	                          final String environmentId,
	                          final String agentUrl,
							  final SecurityContext securityContext) {
		m_project = project;
		m_httpServices = httpServices;
		m_item = item;
		m_environmentId = environmentId;
		m_agentUrl = agentUrl;
		this.securityContext = securityContext;

		setData(data);
	}

	@Override
	protected void doExecute() throws GHException {
		// until the agents are started, termination interrupts the calling thread;
		// once they are, termination is passed on to the executor.
		final Thread self = Thread.currentThread();

		m_terminate = new Runnable() {
			@Override
			public void run() {
				self.interrupt();
			}
		};

		final SlaveAgentDefinition agent = new SlaveAgentDefinition(m_agentUrl);
		final List<SlaveAgentDefinition> agents = Collections.singletonList(agent);
		// The agent list has exactly one entry, so the series array has length 1; the item's ID is
		// the resource run remotely and its display path is the name used for console events.
		final RemoteExecutionDistributedTestSeries series = new RemoteExecutionDistributedTestSeries(agents.toArray(new SlaveAgentDefinition[agents.size()]), m_item.getID(), m_item.getDisplayPath());
		final DistributedTestSeriesExecutor executor = new DistributedTestSeriesExecutor(null, new DistributedTestSeries[]{series}, -1L);

		final MasterController mc = new MasterController(m_project, m_httpServices, m_environmentId, getData().getConsole(), securityContext) {
			@Override
			protected String createHeartbeatMessage(final MasterController.TaskIdMapEntry entry, final Map<String, String> parameters) {
				return "heartbeat";
			}

			@Override
			protected void doHeartbeatStats(final MasterController.TaskIdMapEntry entry, final Map<String, String> parameters) {
				// no heartbeat statistics are recorded
			}
		};

		try {
			// On failure the GHException still passes through the finally block, which clears
			// m_terminate and disposes the controller.
			if ( !mc.initialiseSlaveAPIs(agents) ) {
				throw new GHException("Failed to start all agents.");
			}

			// Swapped in only after the agents started, so a termination from here on goes to the
			// executor instead of interrupting the thread.
			m_terminate = new Runnable() {
				@Override
				public void run() {
					executor.terminate();
				}
			};

			executor.execute(mc, getData().getConsole());
		}
		finally {
			// Cleared before disposal so that doTerminate returns false once execution has ended.
			m_terminate = null;
			mc.dispose();
		}
	}

	@Override
	public String getName() {
		return MessageFormat.format(GHMessages.RemoteExecutionJob_remoted, super.getName());
	}

	@Override
	public boolean doTerminate(final TerminationTrigger trigger) {
		// The field is read once into a local, so a concurrent reset to null between the check and
		// the run cannot cause a NullPointerException.
		Runnable terminate = m_terminate;
		if (terminate != null) {
			terminate.run();
			return true;
		}
		// Reached before doExecute has set a terminate action or after it has finished, when there
		// is nothing to stop.
		return false;
	}
}
