package com.talnoro.ghTester.ant.vie.stubs;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

/**
 * Stops every instance of the newest stub version that has instances. Stub lookup and its error
 * mapping match StubStarter.
 */
public class StubStopper {

	private final static PrintStream OUT = System.out;

	private final StubsService controller;

	private final boolean async;

	private final String username;

	private boolean terminated = false;


	public StubStopper(StubsService stubService, boolean async, String username) throws URISyntaxException  {
		this.username = username;
		this.async = async;
		this.controller = stubService;
	}
	
	public StubStopper(String url,
							String domain, 
							String environment,
							String component,
							String operation,
							String stub,
							String version,
							boolean async,
							String username,
							VieHttpClient.SecurityToken securityToken) throws URISyntaxException {

		this.username = username;
		this.controller = new StubsServiceImpl(url,
				domain, 
				environment,
				component,
				operation,
				null,
				null,
				stub,
				version,
				securityToken);

		this.async = async;
	}
	
	/**
	 * The id goes into the stub id slot and the name is left null. The private constructor takes
	 * stubId before stub, while the public ten-argument one always passes null for the id.
	 */
	public StubStopper(String ghServerURL, String domain,
			String environmentName, String stubId, String stubVersion,
			boolean async, String username, VieHttpClient.SecurityToken securityToken) throws URISyntaxException {
		this(ghServerURL, domain, environmentName, null, null, stubId, null, stubVersion, async, username, securityToken);
	}
	
	private StubStopper(String url,
						String domain, 
						String environment,
						String component,
						String operation,
						String stubId,
						String stub,
						String version,
						boolean async,
						String username,
						VieHttpClient.SecurityToken securityToken) throws URISyntaxException {

		this.username = username;
		this.controller = new StubsServiceImpl(url,
				domain, 
				environment,
				component,
				operation,
				null,
				stubId,
				stub,
				version,
				securityToken);

		this.async = async;
	}

	/**
	 * Stops the stub(s) which match the supplied environment and stub information.
	 *
	 * All instances of the newest version of the stub that has instances will be
	 * stopped, as it cannot currently be determined which instance of the stub was started.
	 *
	 */
	public ExitCode stopStub() throws URISyntaxException,
			ParserConfigurationException, SAXException, TransformerException, ParseException {
		try {
			if (username != null) {
				OUT.println("Using username: " + username);
			}
			
			List<StubDefinition> stubDefs;
			try {
				stubDefs = controller.locateStubs();
			} catch(VieHttpException e) {
				if(e.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
					OUT.println("Unable to obtain a list of stubs from the server, check the server version and URL is correct");
					return ExitCode.SERVER_CONNECTION_ERROR;
				} else if(e.getStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
    				OUT.println("Incorrect domain or environment supplied");
					return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
				} else {
					OUT.println(e.getMessage());
    				return ExitCode.UNRECOGNISED_SERVER_ERROR;
				}
			}

			if (stubDefs.isEmpty()) {
				OUT.println("No stubs found matching supplied parameters");
				return ExitCode.TARGET_NOT_FOUND;
			}

			// validate all stub definitions are for the same stub
			Iterator<StubDefinition> it = stubDefs.iterator();
			List<StubDefinition> stubs = new ArrayList<StubDefinition>();
			stubs.add(it.next());
			String stubID = stubs.get(0).getId();
			while (it.hasNext()) {
				StubDefinition def = it.next();
				if (!stubID.equals(def.getId())) {
					OUT.println("Multiple stubs found and only 1 can be stopped at a time, use a more specific set of parameters");
					return ExitCode.MULTIPLE_TARGETS_FOUND;
				}

				stubs.add(def);
			}

			// Find the latest version of the instance to see if there are any running instances
			Collections.sort(stubs, Collections.reverseOrder(new StubStarter.StubVersionComparator()));

			List<StubInstance> stubInstances = Collections.emptyList();

			StubDefinition defWithInstances = null;

			// Stops at the first version with instances. If none has any, defWithInstances ends at
			// the oldest version and is reported with 0 instances. It is never null because stubs
			// is non-empty.
			for (Iterator<StubDefinition> stubsIterator = stubs.iterator(); stubsIterator.hasNext()
					&& stubInstances.isEmpty();) {
				defWithInstances = stubsIterator.next();
				try {
					stubInstances = controller.getInstances(defWithInstances);
				} catch (VieHttpException e) {
					OUT.println(e.getMessage());
					return ExitCode.UNRECOGNISED_SERVER_ERROR;
				}
			}

			// Tell the user which version are we trying to shut down and how many instances we found
			OUT.println("Found version " + defWithInstances.getVersion() + " with "
					+ stubInstances.size() + " instances to try and stop.");

			// Check for nothing to shut down
			if (stubInstances.size() == 0) {
				return ExitCode.SUCCESS;
			}

			// We have to record the HREFs we're stopping so we know when we're done.
			Set<String> stopping = new HashSet<String>();

			try {
				for (StubInstance instance : stubInstances) {
					stopping.add(instance.getHref());
					controller.stopInstance(instance, username);
				}
			} catch (VieHttpException e) {
				OUT.println(e.getMessage());
				// 423 (Locked) means the environment is locked; the username hint is shown only
				// when none was given.
				if (e.getStatus() == 423) {
					if (username == null) {
						OUT.println("Specify the \"username\" option to stop a stub in a locked environment.");
					}
					return ExitCode.ENVIRONMENT_LOCKED;
				} else {
					OUT.println(e.getMessage());
    				return ExitCode.UNRECOGNISED_SERVER_ERROR;
				}
			}

			// If we're not running asynch, wait until the instances have stopped.
			if (!async) {
				OUT.println("Waiting for stub instance(s) to stop...");
				// Reset here, so a terminate() call made before the wait starts does not end it.
				terminated = false;
				while (!terminated) {
					List<StubInstance> instances;
					try {
						// Copied so removeUnknownHrefs can remove entries in place. Only instances
						// this call asked to stop are counted, so instances started elsewhere do
						// not prolong the wait.
						instances = new ArrayList<StubInstance>( controller.getInstances(defWithInstances) );
					} catch (VieHttpException e) {
						OUT.println(e.getMessage());
	    				return ExitCode.UNRECOGNISED_SERVER_ERROR;
					}
					removeUnknownHrefs(instances, stopping);
					OUT.println(instances.size() + " instance(s) still running.");
					if (instances.size() == 0) {
						break;
					}
					try {
						// Fixed five-second poll, independent of StubStarter's polling interval.
						Thread.sleep(TimeUnit.SECONDS.toMillis(5));
					} catch (InterruptedException e) {
						// Carry on.
					}
				}
			} else {
				OUT.println("Stub instance(s) will be stopped in the background.");
			}


		} catch (IOException e) {
			OUT.println("Could not connect to the server.");
			OUT.println(e.getMessage());
			return ExitCode.SERVER_CONNECTION_ERROR;
		}

		return ExitCode.SUCCESS;
	}
	/**
	 * Remove all StubInstances whose hrefs are not included in the given set.
	 * @param instances the list of all instances.
	 * @param hrefs the set of hrefs to keep.
	 */
	private void removeUnknownHrefs(List<StubInstance> instances, Set<String> hrefs) {
		for (Iterator<StubInstance> i = instances.iterator(); i.hasNext(); ) {
			StubInstance s = i.next();
			if (!hrefs.contains(s.getHref())) {
				i.remove();
			}
		}
	}

	/**
	 * Flag this object as terminated.  This will cause it to stop polling and
	 * carry on.
	 */
	public void terminate() {
		this.terminated = true;
	}
}
