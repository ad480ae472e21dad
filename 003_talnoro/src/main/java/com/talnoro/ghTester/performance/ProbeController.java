package com.talnoro.ghTester.performance;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.ApplicationFactoryEventProcessor;
import com.talnoro.appfactory.http.HTTPApplicationAPI;
import com.talnoro.appfactory.http.HTTPApplicationFactoryAPI;
import com.talnoro.appfactory.http.HTTPEventPOSTProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationResponse;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationResponse;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.palominolabs.http.url.UrlBuilder;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.CharacterCodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Launches remote containers to run a set of probes against specified
 * application factories. Then monitors the containers and gathers
 * data for it.
 * 
 */
public class ProbeController {

	/**
	 * Shared by all controllers, so monitor numbers stay distinct within the process. Together
	 * with the millisecond time they give each monitor its own event URL.
	 */
	private static AtomicInteger m_monitorId = new AtomicInteger(0);

	private final ContainerServices m_httpServices;
	private final Console	m_console;

	final private String m_configURL;

	// The root of the HTTP Server that we are running against.
	private String m_httpServerRootURL;


	private final List<ProbeContainerMonitor> m_monitors;

	
	/**
	 * Guarded by synchronizing on the set itself, because probe events reach the notify methods
	 * from other threads.
	 */
	private final Set<ProbeControllerEventListener> m_listeners = new HashSet<ProbeControllerEventListener>(); 

	
	public ProbeController(ContainerServices p_httpServices,
							Console p_console,
							String p_configPath, 
							String... p_probeFactoryURLs) throws GHException {
		
		super();

		m_httpServices = p_httpServices;

		m_console = p_console;

		
		try {
			// An empty or blank property falls back to the local host name. Any other value is
			// used as given, after IDN encoding.
			String bindHost = IDNUtils.encodeHost(System.getProperty("greenhat.net.httpbind", ""));
			String hname;
			if(bindHost.trim().equals("")) {
				hname = InetAddress.getLocalHost().getHostName();
			}
			else {
				hname = bindHost;
			}

			m_httpServerRootURL = UrlBuilder.forHost("http", hname, GHTester.getHttpServerPort()).toUrlString();
		}
		catch(UnknownHostException | NumberFormatException | CharacterCodingException ex) {
			throw new GHException(MessageFormat.format(GHMessages.ProbeController_failedToCreateProbeController, ex.getMessage()), ex);
		}

		
		// Only spaces are escaped. For example "my config.xml" becomes root + "/my%20config.xml".
		m_configURL = m_httpServerRootURL + "/" + p_configPath.replace(" ", "%20");


		m_monitors = new ArrayList<ProbeContainerMonitor>();
		for(String probeFactoryURL : p_probeFactoryURLs) {
			try {
				// Each monitor registers its event POST processor when it is constructed.
				m_monitors.add(new ProbeContainerMonitor(probeFactoryURL));
			}
			catch(MalformedURLException ex) {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_invalidURL, probeFactoryURL), ex));
			}
		}
		
		// Every invalid URL is reported first. Then a single bad URL fails the whole controller.
		if(m_monitors.size() != p_probeFactoryURLs.length) {
			throw new GHException(GHMessages.ProbeController_couldNotInitialise);
		}
		
	}

	/**
	 * Notifies all listeners of an exiting probe.
	 * @param p_probeOrigin
	 * @param exitCode
	 */
	public void X_notifyListeners(String p_probeOrigin, int exitCode) {
		synchronized(m_listeners) {
			for(ProbeControllerEventListener pcel : m_listeners) {
				pcel.onProbeExiting(p_probeOrigin, exitCode);
			}
		}
	}

	/**
	 * Notifies all listeners of a message from a probe.
	 * @param p_origin
	 * @param p_message
	 * @param p_level
	 */
	public void X_notifyListeners(String p_origin, String p_message, int p_level) {
		synchronized(m_listeners) {
			for(ProbeControllerEventListener pcel : m_listeners) {
				pcel.onProbeMessage(p_origin, p_message, p_level);
			}
		}
	}
	
	
	public void dispose() {
		for(ProbeContainerMonitor pcm : m_monitors) {
			pcm.dispose();
		}
	}
	
	/**
	 * Every monitor is started even after one fails. The result is false if any of them failed.
	 */
	public boolean start() {
		boolean ret = true;
		for(ProbeContainerMonitor pcm : m_monitors) {
			if(!pcm.start()) {
				ret = false;
			}
		}
		return ret;
	}
	
	public boolean stop() {
		m_console.writeln(ConsoleEventFactory.info(GHMessages.ProbeController_stoppingProbes));

		
		boolean ret = true;
		
		for(ProbeContainerMonitor pcm : m_monitors) {
			try {
				if(!pcm.stop()) {
					ret = false;
				}
			}
			catch(APIException ex) {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_failedToCommunicate, pcm.getProbeContainerURL().toExternalForm()), ex));
				// If the container cannot be reached, it is killed by the process id from its
				// start response.
				pcm.kill();
			}			
		}
		
		return ret;
	}
	
	/**
	 * The timeout is in seconds and applies to each monitor in parallel, so the total wait is
	 * about one timeout. With no monitors this returns true at once.
	 */
	public boolean waitForExit(final int timeout) {
		ExecutorService exSvc = Executors.newCachedThreadPool();
		CompletionService<Boolean> compSvc = new ExecutorCompletionService<>(exSvc);

		
		for(final ProbeContainerMonitor pcm : m_monitors) {					
			compSvc.submit(new Callable<Boolean>() {
				public Boolean call() {
					return pcm.waitUntilExited(timeout);
				}
			});			
		}

		boolean ret = true;
		try {
			// Takes exactly one result per submitted task.
			for(int i = 0; i < m_monitors.size(); ++i) {
				if(! (compSvc.take().get()) ) {
					ret = false;
				}
			}
		}
		catch(InterruptedException ex) {
			ret = false;
			Thread.currentThread().interrupt();
		}
		catch(ExecutionException ex) {
			ret = false;
		}
		finally {
			// Interrupts any waits still blocked after an interruption or an exception.
			exSvc.shutdownNow();
		}
		
		return ret;
	}

	public boolean startCollectingStatistics(final int timeout) {

		boolean ret = true;
		
	 // Wait for the probe monitors to get ready
		ExecutorService exSvc = Executors.newCachedThreadPool();
		CompletionService<Boolean> compSvc = new ExecutorCompletionService<>(exSvc);

		
		for(final ProbeContainerMonitor pcm : m_monitors) {					
			compSvc.submit(new Callable<Boolean>() {
				public Boolean call() {
					return pcm.waitUntilReady(timeout);
				}
			});			
		}

		
		// Counting stops at the first monitor that is not ready. Any shortfall returns false
		// before any container is resumed.
		int compCount = 0;
		try {
			for(int i = 0; i < m_monitors.size(); ++i) {
				if( (compSvc.take().get()) ) {
					compCount += 1;
				}
				else {
					break;
				}
			}
		}
		catch(InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		catch(ExecutionException ex) {			
		}
		finally {
			exSvc.shutdownNow();
		}

		if(compCount != m_monitors.size()) {
			return false;
		}

		
	// Then tell them all to start gathering statistics	
		try {
			// Stops at the first failure. Containers already resumed keep collecting.
			for(ProbeContainerMonitor pcm : m_monitors) {
				if(!pcm.startCollecting()) {
					m_console.writeln(ConsoleEventFactory.error(GHMessages.ProbeController_failedToStartCollecting + pcm.getProbeContainerURL()));
					ret = false;
					break;
				}				
			}			
		}
		catch(APIException ex) {
			m_console.writeln(ConsoleEventFactory.error(ex)); 
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Adds a ProbeControllerEventListener 
	 * @param p_listener
	 */
	public void addListener(ProbeControllerEventListener p_listener) {		
		synchronized(m_listeners) {
			m_listeners.add(p_listener);
		}
	}

	/**
	 * Removes a ProbeControllerEventListener
	 * @param p_listener
	 */
	public void removeListener(ProbeControllerEventListener p_listener) {
		synchronized(m_listeners) {
			m_listeners.remove(p_listener);
		}
	}
	
	/**
	 * Tracks one probe factory URL. The container reports its events by POST to m_monitorURL.
	 */
	private class ProbeContainerMonitor implements ApplicationFactoryEventProcessor {
		
	// POST processor for gathering events about the container. 
		final private HTTPEventPOSTProcessor m_processor;
		
	// The container monitor URL
		final private URL m_monitorURL;

	// The route to the probe container, once it is created.
		final private URL m_probeContainerURL;		

	// The application factory proxy 
		final private HTTPApplicationFactoryAPI m_appFactAPI;		
		
	// The application API for the spawned probe container.
		private HTTPApplicationAPI m_appAPI;

	// The id of the remote container process	
		private int m_processId = -1;

	// Latches that are released when the container notifies us of actions
		final private CountDownLatch m_startedLatch = new CountDownLatch(1);
		/**
		 * All three latches are also released on a failed start or on exit, so waiters never sit
		 * out the full timeout.
		 */
		final private CountDownLatch m_suspendedLatch = new CountDownLatch(1);		
		final private CountDownLatch m_exitedLatch = new CountDownLatch(1);

	// Is the container supposed to be stopped
		private boolean m_stopped = false;

		
		public ProbeContainerMonitor(String p_probeContainerURL) throws MalformedURLException {
			super();

			// The path has the form root + "/ProbeEvents/<millis>/<n>".
			m_monitorURL = new URL(m_httpServerRootURL + 
		 						    "/ProbeEvents/" + 
		 						    Long.toString(System.currentTimeMillis())  + "/" +
									m_monitorId.getAndIncrement());
			
			m_probeContainerURL = new URL(p_probeContainerURL);		

			m_processor = new HTTPEventPOSTProcessor(this, m_monitorURL);
			
			m_appFactAPI = new HTTPApplicationFactoryAPI(p_probeContainerURL);
		
			// Stays registered until a failed start or dispose() removes it.
			m_httpServices.addPOSTProcessor(m_processor);
		}
		

		/**
		 * Start a probe factory. Note that when this method returns here does
		 * not mean the factory is ready to receive messages, or that it has actually started.
		 * @return
		 */
		public synchronized boolean start() {

		  // Get it to launch a container.				
		  	// Pass in the rootURL to the event handling POSTProcessor
			StartApplicationRequest request = new StartApplicationRequest(
															AgentSpawnedAppType.PROBE.typeName(), 
															new String[] {
																"-c",
																m_configURL,
																"-u",
																m_probeContainerURL.toExternalForm()
															},
															m_monitorURL.toExternalForm()
			);

			boolean started = false;
						
			try {
				// Checked under the same lock as stop(), so a container is not launched after
				// stop() has run.
				if(m_stopped) {
					return false;
				}
				
				StartApplicationResponse resp = m_appFactAPI.startApplication(request);
				// The id is recorded even when the status is non-zero, so kill() can still target
				// it.
				m_processId = resp.getProcessId();
				if(resp.getStatus() != 0) {
					m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_failedToStartProbes, m_probeContainerURL.toExternalForm(), resp.getStatus(), resp.getErrorText())));					
				}
				else {
					started = true;
					m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_initialisedProbes, m_probeContainerURL.toExternalForm())));
				}

			}
			catch(APIException ex) {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_failedToCommunicate, m_probeContainerURL.toExternalForm())));				
			}
			finally {
				// Nothing more will arrive from this container. Releasing the waiters and
				// unregistering lets callers continue at once.
				if(!started) {
					m_exitedLatch.countDown();
					m_suspendedLatch.countDown();
					m_startedLatch.countDown();

					m_httpServices.removePOSTProcessor(m_processor);
				}
			}
			
			return started;
		}
		
		/**
		 * Waits until the remote application has exited, up to a timeout of timeout seconds
		 * @param p_timeout
		 * 
		 * @return true if the remote application has exited before the timeout
		 */
		public boolean waitUntilExited(int p_timeout) {
			boolean ret = false;

			m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_waitingForProbes, m_probeContainerURL)));							

			try {
				// False on timeout or interruption.
				ret = m_exitedLatch.await(p_timeout, TimeUnit.SECONDS);
			}
			catch(InterruptedException ex) {
				Thread.currentThread().interrupt();			
			}

			if(!ret) {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_didNotReceiveExit, m_probeContainerURL, p_timeout )));
			}
			
			return ret;
		}

		/**
		 * Waits until the remote container is ready to gather statistics
		 * @param p_timeout
		 * 
		 * @return true if the remote container is ready before the timeout expiries
		 */
		public boolean waitUntilReady(int p_timeout) {

			boolean ret = false;
	
			m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_waitnigForProbes, m_probeContainerURL)));							
	
			try {
				ret = m_suspendedLatch.await(p_timeout, TimeUnit.SECONDS);
			}
			catch(InterruptedException ex) {
				Thread.currentThread().interrupt();			
			}
			if(!ret) {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_didNotBecomeReady, m_probeContainerURL, p_timeout )));							
			}
			else {
				m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_ready, m_probeContainerURL)));
			}	
			
			return ret;
		}
		
		/**
		 * Start collecting statistics
		 * 
		 * @return
		 * @throws APIException
		 */
		public boolean startCollecting() throws APIException {
			ResumeApplicationRequest req = new ResumeApplicationRequest();        	
			// Requires the started event to have arrived, since only applicationStarted sets
			// m_appAPI.
			if(m_appAPI == null) {
				return false;
			}
			ResumeApplicationResponse resp = m_appAPI.resumeApplication(req);
		
			if(resp.getStatus() == 0) {
				return true;
			}
			else {
				return false;
			}
		}
			

		/**
		 * Return the URL associated with this monitor.
		 * @return
		 */
		public URL getProbeContainerURL() {
			return m_probeContainerURL;
		}

		
	 	/**
		 * Stop a container. This does nothing if the container
		 * never reported that it started.
		 * @return
		 */
		public synchronized boolean stop() throws APIException {
			boolean ret = false;

		  // Has the container started yet?	
			// wait for 30 seconds, if that don't work, then just send in regardless.
			// use a countdown latch.
			try {
				// The await result is ignored. After 30 seconds the stop proceeds anyway.
				m_startedLatch.await(30, TimeUnit.SECONDS);
			}
			catch(InterruptedException ex) {
				Thread.currentThread().interrupt();
			}

			
		  // Mark as stopped so that a later start() does nothing.
			m_stopped = true;

			// No started event arrived, so there is no application to stop. This counts as
			// success.
			if(m_appAPI == null) {
				return true;
			}
			
			m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_stopping, m_probeContainerURL.toExternalForm())));			
						
			StopApplicationRequest req = new StopApplicationRequest();
			StopApplicationResponse resp = m_appAPI.stopApplication(req);
			if(resp.getStatus() == 0) {
				ret = true;
			}
			
			return ret;
		}
		
		/**
		 * Kill a container
		 */
		public void kill() {
			// -1 means no start response was received, so there is no process to kill.
			if(m_processId == -1) {
				return;
			}
			
			try {
				m_appFactAPI.killApplication(new KillApplicationRequest(m_processId));
			}
			catch(APIException ex) {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.ProbeController_failedKill, m_probeContainerURL.toExternalForm()), ex));
			}
		}

		
		public void dispose() {
			if(m_processor != null) {
				// May also run after a failed start has already removed the processor.
				m_httpServices.removePOSTProcessor(m_processor);
			}
		}
		
		
		/* ***************************************************
		 *  Implement the ApplicationFactoryEventProcessor interface 
		 ****************************************************/

		public void applicationExited(ApplicationExitedEvent p_event) {
			
			m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_hasExited, m_probeContainerURL, p_event.getExitCode())));

			// Releasing all three latches stops waitUntilReady and stop() from blocking on a
			// container that has already gone.
			m_exitedLatch.countDown();

		// ensure the others are done as well.
			m_startedLatch.countDown();
			m_suspendedLatch.countDown();

			// Listeners identify the container by its URL string.
			X_notifyListeners(m_probeContainerURL.toExternalForm(), p_event.getExitCode());
		}

		public void applicationHeartbeat(ApplicationHeartbeatEvent p_event) {
			// Don't care!!
		}

		public void applicationStarted(ApplicationStartedEvent p_event) {
		  	// The process has started. p_event carries the URL of the started
		 	// application. Setup an application proxy, so we can talk to it.
			m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ProbeController_communicatingWithProbe, m_probeContainerURL.toExternalForm(), p_event.getEventURL())));

			// Must be assigned before the latch is counted down. stop() reads m_appAPI only after
			// awaiting that latch.
			m_appAPI = new HTTPApplicationAPI(p_event.getEventURL());
			
			m_startedLatch.countDown();
		}

		public void applicationSuspended(ApplicationSuspendedEvent p_event) {
		 // Suspended. Means we can get ready to start, and collect statistics
			m_suspendedLatch.countDown();
		}

		public void applicationMessage(ApplicationMessageEvent p_event) {
		 // Forward the application's message to the listeners.
			String origin = m_probeContainerURL.toExternalForm();
			String message = p_event.getMessage();
			int level = p_event.getLevel();
			
			X_notifyListeners(origin, message, level);
		}
	}

}
