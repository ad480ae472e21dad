/*
 * Collects slave agent definitions from an AgentList. initialise retries until the master
 * controller accepts at least one agent, then schedules periodic polls for more. Each poll turns
 * the listed URLs into definitions and asks the controller to initialise them. It adds only those
 * the controller reports as initialised and not already known. The slaves list is shared by the
 * polling thread and getSlaves callers, so access to it is synchronized; dispose stops polling.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manages the retrieval of agents from an {@link AgentList}, polling periodically for new ones.
 *
 */
public class DynamicAgentProvider implements AgentProvider {

	/**
	 * Both values can be overridden by system properties; the defaults give 10 attempts with 2000
	 * ms between them, about 18 s of waiting before giving up.
	 */
	private static final int RETRY_COUNT = Integer.getInteger("ptc.dynamic.engine.retryCount", 10);
	private static final int RETRY_INTERVAL = Integer.getInteger("ptc.dyanamic.engine.retryInterval", 2000);

	final private AgentList agentList;
	/**
	 * Poll period, read in seconds by the scheduler.
	 */
	final private long period;

	private volatile MasterController mc;
	final private List<SlaveAgentDefinition> slaves;
	final private ScheduledExecutorService executorService;

	public DynamicAgentProvider(AgentList agentList, long period) {
		this.agentList = agentList;
		this.slaves = new ArrayList<>();
		// A single thread, so scheduled polls never overlap.
		this.executorService = Executors.newScheduledThreadPool(1);
		this.period = period;
	}

	@Override
	public boolean initialise(MasterController mc, final Console console) {
		this.mc = mc;

		for (int i = 0; i < RETRY_COUNT; ++i) {
			// The last attempt logs at ERROR rather than WARNING and skips the sleep.
			boolean lastRetry = i + 1 == RETRY_COUNT;
			boolean loggedException = false;
			try {
				X_initialiseNewSlaves();
			} catch (Exception ex) {
				logException(console, lastRetry ? ConsoleCategory.ERROR : ConsoleCategory.WARNING, ex);
				loggedException = true;
			}

			if (slaves.size() > 0) {
				break;
			}

			// Avoids a second message when this attempt's exception was already logged.
			if (!loggedException) {
				console.writeln(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, lastRetry ? ConsoleCategory.ERROR : ConsoleCategory.WARNING,
						MessageFormat.format(GHMessages.DynamicAgentProvider_noAgentCurrently, agentList)));
			}

			if (!lastRetry) {
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and gives up without scheduling any polling.
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}

		if (slaves.size() > 0) {
			// The first poll runs after one period; exceptions are caught so that one failure does
			// not cancel later runs.
			executorService.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					try {
						X_initialiseNewSlaves();
					} catch (Exception ex) {
						logException(console, ConsoleCategory.ERROR, ex);
					}
				}
			}, period, period, TimeUnit.SECONDS);

			return true;
		}

		// No agent after all attempts means no polling is scheduled.
		return false;
	}

	/**
	 * @see AgentProvider#dispose()
	 */
	@Override
	public void dispose() {
		executorService.shutdownNow();
	}

	@Override
	public SlaveAgentDefinition[] getSlaves() {
		synchronized (slaves) {
			return slaves.toArray(new SlaveAgentDefinition[slaves.size()]);
		}
	}

	private void logException(Console console, ConsoleCategory category, Exception ex) {
		console.writeln(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, category, agentList + " - " + ex.getMessage()));
	}

	private void X_initialiseNewSlaves() throws Exception {

		List<SlaveAgentDefinition> newSlaves = new ArrayList<>();

		for (String url : agentList.getSlaveAgentUrls()) {
			newSlaves.add(new SlaveAgentDefinition(url));
		}

		// Skips the controller call when the list is empty; if initialisation returns false,
		// nothing is added.
		if (newSlaves.size() > 0 && mc.initialiseSlaveAPIs(newSlaves)) {
			synchronized (slaves) {
				Set<String> allURLs = mc.getInitialisedSlaveURLs();
				Set<String> knownURLs = new HashSet<>();
				for (SlaveAgentDefinition known : slaves) {
					knownURLs.add(known.getURL());
				}
				for (SlaveAgentDefinition sad : newSlaves) {
					// knownURLs.add also acts as a duplicate check, so a URL listed twice in one
					// batch is added once.
					if (allURLs.contains(sad.getURL()) && knownURLs.add(sad.getURL())) {
						slaves.add(sad);
					}
				}
			}
		}

	}

	public interface AgentList {
		List<String> getSlaveAgentUrls() throws Exception;
	}
}
