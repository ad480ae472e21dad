package com.greenhat.agent;

import com.greenhat.agent.external.ExternalAgent;
import com.talnoro.common.agent.FatalAgentException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * The agent program. It reads the agent's configuration, an XML file (argument {@code -config FILE},
 * by default {@code Agent.config} in the working directory), creates the external agents that its
 * {@code <externalAgent class="..."/>} elements name, hands each the whole configuration, starts
 * them, and runs until the process ends, when it stops them in reverse order. For example:
 *
 * <pre>
 * &lt;agent&gt;
 *   &lt;externalAgent class="com.talnoro.ghtester.rqm.execution.adapter.internal.RQMAdapterFactory"/&gt;
 *   &lt;rqm ... /&gt;
 * &lt;/agent&gt;
 * </pre>
 */
public class Agent {

	public static final String CONFIG_ARG = "-config";
	public static final String DEFAULT_CONFIG = "Agent.config";
	public static final String EXTERNAL_AGENT_ELEMENT = "externalAgent";
	public static final String CLASS_ATTRIBUTE = "class";

	/** Exit code when the configuration cannot be read. */
	public static final int EXIT_BAD_CONFIG = 2;
	/** Exit code when an external agent cannot be created, initialised or started. */
	public static final int EXIT_EXTERNAL_AGENT_FAILED = 3;

	private static final Logger LOGGER = Logger.getLogger(Agent.class.getName());

	private final List<ExternalAgent> externalAgents = new ArrayList<>();
	private final CountDownLatch stopped = new CountDownLatch(1);

	/**
	 * Runs the agent until the process ends.
	 *
	 * @throws FatalAgentException with the exit code, when the agent cannot start
	 */
	public static void main(final String[] args) throws InterruptedException {
		final Document config = readConfig(configFile(args));
		final Agent agent = new Agent();
		Runtime.getRuntime().addShutdownHook(new Thread(agent::stop, "Agent shutdown"));
		agent.start(config);
		agent.stopped.await();
	}

	private static File configFile(final String[] args) {
		for (int i = 0; args != null && i < args.length - 1; i++) {
			if (CONFIG_ARG.equals(args[i])) {
				return new File(args[i + 1]);
			}
		}
		return new File(DEFAULT_CONFIG);
	}

	private static Document readConfig(final File file) {
		try {
			return new SAXBuilder().build(file);
		} catch (final Exception e) {
			throw new FatalAgentException("Cannot read the agent configuration " + file.getAbsolutePath() + ": " + e.getMessage(),
					EXIT_BAD_CONFIG, e);
		}
	}

	private void start(final Document config) throws InterruptedException {
		for (final Element element : config.getRootElement().getChildren(EXTERNAL_AGENT_ELEMENT)) {
			final String className = element.getAttributeValue(CLASS_ATTRIBUTE);
			try {
				final ExternalAgent externalAgent = Class.forName(className).asSubclass(ExternalAgent.class)
						.getDeclaredConstructor().newInstance();
				externalAgent.init(config);
				externalAgents.add(externalAgent);
			} catch (final ReflectiveOperationException | RuntimeException e) {
				throw new FatalAgentException("Cannot create the external agent " + className + ": " + e, EXIT_EXTERNAL_AGENT_FAILED, e);
			}
		}
		for (final ExternalAgent externalAgent : externalAgents) {
			try {
				externalAgent.start();
			} catch (final RuntimeException e) {
				stop();
				throw new FatalAgentException("Cannot start the external agent " + externalAgent.getClass().getName() + ": " + e,
						EXIT_EXTERNAL_AGENT_FAILED, e);
			}
		}
		LOGGER.info("Agent started with " + externalAgents.size() + " external agent(s)");
	}

	private void stop() {
		final List<ExternalAgent> reverse = new ArrayList<>(externalAgents);
		Collections.reverse(reverse);
		for (final ExternalAgent externalAgent : reverse) {
			try {
				externalAgent.stop();
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Failed to stop the external agent " + externalAgent.getClass().getName(), e);
			}
		}
		stopped.countDown();
	}
}
