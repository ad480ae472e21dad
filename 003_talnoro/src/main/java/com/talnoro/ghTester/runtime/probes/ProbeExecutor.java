/*
 * Sets up the probes for one execution, then starts and stops them. The constructor waits for the
 * execution ID, then parses a ProbeConfig against the project's tags, which groups probe
 * definitions by agent base URL. prepareAndStartUpProbes does work only when there is at least one
 * URL. It saves the config with the results, publishes it through the HTTP services, and starts a
 * ProbeController for those URLs. Listeners added before that are buffered and then handed to the
 * controller. The statistics calls must follow prepareAndStartUpProbes; stopping disposes the
 * controller and withdraws the published config.
 */
package com.talnoro.ghTester.runtime.probes;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.ProbeController;
import com.talnoro.ghTester.performance.ProbeControllerEventListener;
import com.talnoro.ghTester.performance.ProbeDefinition;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ProbeExecutor 
	{
	
		public final static String PROBE_CONFIG_SERVLET = "ProbeConfig"; //$NON-NLS-1$
		public final static String PROBE_CONFIG_SERVLET_PARAM = "execution_id";//$NON-NLS-1$

		/**
		 * Default 60, overridable by system property; passed to startCollectingStatistics. The
		 * stop timeout below defaults to 30, goes to waitForExit and appears in the timeout
		 * message.
		 */
		private static final int s_startTimeout = GeneralUtils.getSystemPropertyInt("greenhat.ptc.probe.start.timeout", 60);
		private static final int s_stopTimeout = GeneralUtils.getSystemPropertyInt("greenhat.ptc.probe.stop.timeout", 30);

		
	/* 
	 * Configuration required - probes URLS and probes used in test.
	 */	
	private final Environment m_testerEnvironment;
	private Map<String,List<ProbeResourceReference>> m_probeUsage = null;
	
	private Console m_console = null;
	private final ResultsWriter m_resultsWriter;
	/**
	 * Stays null until prepareAndStartUpProbes finds at least one probe URL; listener and stop
	 * methods test it.
	 */
	private ProbeController m_controller = null;
	/**
	 * Consumed once, by ProbeConfig.parse in the constructor.
	 */
	private Iterator<ProbeDefinition> m_probeDefIterator = null;
	
	private ProbeConfig m_probeConfig = null;
	private final List<ProbeControllerEventListener> m_listenerBuffer = new ArrayList<>();

	/**
	 * Used as the config's id, the key of the published config and the value of the query
	 * parameter.
	 */
	private final String m_executionIDString;

	private final Future<Object> m_executionID;

	private final ContainerServices m_httpServices;
	
	public ProbeExecutor(
			Provider<Project> project,
			ContainerServices httpServices,
			Future<Object> executionId,
			Map<String, List<ProbeResourceReference>> probeUsage, 
			Environment environment,
			Console console, 
			ResultsWriter resultsWriter) throws GHException {
			
		try {
			m_httpServices = httpServices;

			m_executionID = executionId;
			m_probeUsage = probeUsage;
			m_testerEnvironment = environment;
			m_console = console;
			m_resultsWriter = resultsWriter;
			// Blocks until the execution ID resolves. An interrupt becomes a RuntimeException, and
			// an ExecutionException is unwrapped to its cause.
			m_executionIDString = executionId.get().toString();

			// The iterator has to exist before ProbeConfig, which drains it during parse.
			m_probeDefIterator = ProbeDefinitionIterator.getInstance(project.get(), m_testerEnvironment, m_probeUsage);
			m_probeConfig = new ProbeConfig(project.get(), m_executionIDString, m_probeDefIterator);

			ProjectTagDataStore ptds = new ProjectTagDataStore(project.get());
			
			// Resolves agent URLs through the tag store; getProbeCount depends on this having run.
			m_probeConfig.parse(ptds);
			
			ptds.dispose();
		} catch (InterruptedException exception) {
			throw new RuntimeException(exception);
		} catch (ExecutionException exception) {
			throw new RuntimeException(exception.getCause());
		} 
		
	}
	
	/**
	 * The preparation work requires that the test sequence
	 * resources be bound already.
	 */
	public void prepareAndStartUpProbes() throws GHException 
	{
		if(getProbeCount() > 0) {
			// Probes fetch their config from this server, so without it there is nothing to serve.
			if(!m_httpServices.isAvailable()) throw new GHException(GHMessages.ProbeExecutor_HTTPServerNotRunning);
			// save the prepared config with the results.
			m_resultsWriter.saveProbeConfig(m_executionID, m_probeConfig.saveState());
			
			// move this config to somewhere where the http server can get it..
			X_createTemporaryProbeConfigResource(m_executionIDString, m_probeConfig.saveState());
			
			// We have already removed the duplicates from the urls.
			m_controller = new ProbeController(m_httpServices, m_console, X_getConfigPath(m_executionIDString), m_probeConfig.getProbeURLs());

			// Removing each listener as it is moved leaves the buffer empty, so later
			// removeListener calls go to the controller.
			Iterator<ProbeControllerEventListener> listeners = m_listenerBuffer.iterator();
			while(listeners.hasNext()) {
				m_controller.addListener(listeners.next());
				listeners.remove();
			}

			if(!m_controller.start()) {
				throw new GHException("Failed to start probes.");
			}
		}
	}

	/**
	 * Until a controller exists the listener is only buffered. With no probe URLs the buffer is
	 * never flushed.
	 */
	public void addListener(ProbeControllerEventListener listener) {
		if(m_controller != null) {
			m_controller.addListener(listener);
		} else {
			m_listenerBuffer.add(listener);
		}
	}
	
	public void removeListener(ProbeControllerEventListener listener) {
		if(m_controller != null) {
			m_controller.removeListener(listener);
		} else {
			m_listenerBuffer.remove(listener);
		}
	}
	
	/**
	 * With probes present, prepareAndStartUpProbes must have run first, since m_controller is used
	 * without a null check.
	 */
	public void startCollectingStatistics() throws GHException {
		if(getProbeCount() == 0) {
			return;
		} 
		
		if(!m_controller.startCollectingStatistics(s_startTimeout)) {
			throw new GHException("Failed to start collecting probe statistics.");
		}
	}


	public void stopCollectingStatistics() {

		if(m_controller != null) {
            m_controller.stop();
            m_console.writeln(ConsoleEventFactory.info(GHMessages.ProbeExecutor_waitingAllProbe));
            // Whether or not every probe exits in time, the controller is disposed afterwards.
            if( !m_controller.waitForExit(s_stopTimeout) ) {
                m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeExecutor_NotAllProbesReported, s_stopTimeout)));
            }else{
            	m_console.writeln(ConsoleEventFactory.info(GHMessages.ProbeExecutor_probesExited));
            }
            m_controller.dispose();
        }
		
		// m_probeConfig is always set by the constructor, so removal is attempted even when
		// nothing was published; failures are only logged.
		if(m_probeConfig != null) {
			X_deleteTemporaryProbeConfigResource(m_executionIDString);
		}
		
	}

	public int getProbeCount() {
		return m_probeConfig.getProbeURLs().length;
	}
	
	/**
	 * Any failure becomes a GHException, so prepareAndStartUpProbes stops before creating the
	 * controller.
	 */
	private void X_createTemporaryProbeConfigResource(String id, Config probeConfig) throws GHException 
	{
		try {
			m_httpServices.addProbeConfig(id, probeConfig);
			m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeExecutor_configMadeAvailable, X_getConfigPath(id))));
		} catch(Exception ex ) {
			throw new GHException("Could not make probe config available to probes", ex);
		}
	}

	private void X_deleteTemporaryProbeConfigResource(String virtulResourceID ) {
		try {
			m_httpServices.removeProbeConfig(virtulResourceID);
		} catch (Exception ex) {
			m_console.writeln( ConsoleEventFactory.error("Exception deleting temporary resource", ex) );
		} 
	}

	/**
	 * For execution ID 42 this gives "ProbeConfig?execution_id=42", which goes both to the
	 * controller and to the console message.
	 */
	private static String X_getConfigPath(String probeConfigId) {
		return PROBE_CONFIG_SERVLET + "?" + PROBE_CONFIG_SERVLET_PARAM+"="+ probeConfigId;//$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
