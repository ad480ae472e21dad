package com.talnoro.ghTester.ant.vie.stubs;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

/**
 * Utility class that can locate and start stubs.
 */
public class StubStarter {

	/**
	 * Orders versions by their dot-separated parts, compared as integers, so "1.10" sorts above
	 * "1.2" (10 > 2). When one version is a prefix of the other, the longer one sorts higher, so
	 * "1.2.0" is above "1.2". Both starter and stopper use it reversed, which puts the newest
	 * version first.
	 */
	static class StubVersionComparator implements Comparator<StubDefinition> {
		public int compare(StubDefinition o1, StubDefinition o2) {
			String[] vals1 = o1.getVersion().split("\\.");
			String[] vals2 = o2.getVersion().split("\\.");
			int i = 0;
			// set index to first occurrence of difference or the end of the smallest array, whichever occurs first
			while(i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
				i++;
			}
			// Only the first part that differs as a string is parsed and compared. Parts before it
			// matched exactly, and parts after it are never looked at.
			if(i < vals1.length && i < vals2.length) { // compare the first differing values numerically
				int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
				return diff < 0 ? -1 : diff == 0 ? 0 : 1;
           	}

           	// they are equal but have different lengths
           	return vals1.length < vals2.length? -1 : vals1.length == vals2.length ? 0 : 1;
		}
	}

	private static final Logger log = Logger.getLogger(StubStarter.class.getName());

	private final static PrintStream OUT = System.out;

	// An encoded JVM option should be either escaped using a backslash (representing a character actually used in the option), or separated from the next option by a space.
	// In both cases it cannot be the last character. eg -Dnote=A\ single\ value -Dnote=multiple\ values
	private static final Pattern spaceEncodedEngineJVMPattern = Pattern.compile("[^\\\\] ");

	private final static ExitCode NO_STUBS_FOUND = ExitCode.TARGET_NOT_FOUND;
	private final static ExitCode MULTIPLE_STUBS_FOUND = ExitCode.MULTIPLE_TARGETS_FOUND;
	private final static ExitCode FAILED_TO_START = ExitCode.ACTION_FAILED;
	private final static ExitCode STUB_ERROR = ExitCode.ACTION_ERROR;

	private final StubsService service;
	private final ResponseTimeConfiguration responseTime;
	private final DisableStubPerformanceOptimisationState disablePerformanceOptimisations;
	private final WorkerThreadCount workerThreadCount;
	private final Integer agentCount;
	private final List<String> agentAttributes;
	private final boolean dedicatedEngine;
	private final List<String> dedicatedEngineJvmOptions;
	private final boolean async;
	private final String username;

	/**
	 * Set by terminate(), possibly while startStub is polling. It is checked once per poll
	 * iteration.
	 */
	private boolean terminated = false;

	/** the version of the stub we launched */
	private String versionLaunched;

	/** The polling interval when fetching Stub instance data, in milliseconds */
	long pollingIntervalMillis = TimeUnit.SECONDS.toMillis(5);

	/** Whether to force start regardless of lock state */
	private final boolean forceAll;

	/** Names of specific locks to override. */
	private final Set<String> forceIf;

	/** Names of specific locks NOT to override. */
	private final Set<String> forceUnless;

	private final String offlineToken;

	/**
	 * Any URISyntaxException from building the service is turned into IllegalStateException by
	 * build().
	 */
	private StubStarter(String url, String domain, String environment,
			String component, String operation, String stub, String version,
			boolean async, ResponseTimeConfiguration responseTime,
			DisableStubPerformanceOptimisationState disablePerformanceOptimisations,
			WorkerThreadCount workerThreadCount, Integer agentCount,
			List<String> agentAttributes, boolean dedicatedEngine,
			List<String> dedicatedEngineJvmOptions,
			String username,
            String stubId,
            VieHttpClient.SecurityToken securityToken,
            boolean forceAll, Set<String> forceIf, Set<String> forceUnless, String offlineToken) throws URISyntaxException {
        this(new StubsServiceImpl(
            url, domain, environment, component, operation, null, stubId, stub, version,
            securityToken),
            async, responseTime, disablePerformanceOptimisations, workerThreadCount, agentCount, agentAttributes,
            dedicatedEngine, dedicatedEngineJvmOptions, username,
            forceAll, forceIf, forceUnless, offlineToken);
    }

	/* package */ StubStarter(StubsService service,
				boolean async, ResponseTimeConfiguration responseTime,
				DisableStubPerformanceOptimisationState disablePerformanceOptimisations,
				WorkerThreadCount workerThreadCount, Integer agentCount,
				List<String> agentAttributes, boolean dedicatedEngine,
				List<String> dedicatedEngineJvmOptions,
				String username,
	            boolean forceAll, Set<String> forceIf, Set<String> forceUnless, String offlineToken ) throws IllegalStateException {
        super();
        this.service = service;
        this.responseTime = responseTime;
		this.disablePerformanceOptimisations = disablePerformanceOptimisations;
		this.workerThreadCount = workerThreadCount;
		this.agentCount = agentCount;
		this.agentAttributes = agentAttributes;
		this.dedicatedEngine = dedicatedEngine;
		this.dedicatedEngineJvmOptions = dedicatedEngineJvmOptions;
		this.async = async;
        this.username = username;
        this.forceAll = forceAll;
        this.forceIf = forceIf;
        this.forceUnless = forceUnless;
        this.offlineToken = offlineToken;
        validateInput();
    }

	/**
	 * Starts the stub which matches the environment,
	 * stub, component, operation, and version information.
	 *
	 * If no version is specified the most recent version
	 * of the stub will be launched.
	 *
	 */
	public ExitCode startStub() throws URISyntaxException,
			ParserConfigurationException, SAXException,
			TransformerException, ParseException {
		try {
			if (username != null) {
				OUT.println("Using username: " + username);
			}

			List<StubDefinition> stubDefs;
			try {
				stubDefs = service.locateStubs();
			} catch(VieHttpException e) {
				// For the lookup, 404 is reported as a wrong server URL or version and 412 as a
				// bad domain or environment. Any other status prints the server's message.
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
				return NO_STUBS_FOUND;
			}
			
			// only start if we are starting the same stub
			Iterator<StubDefinition> it = stubDefs.iterator();
			List<StubDefinition> stubs = new ArrayList<StubDefinition>();

			stubs.add(it.next());
			String stubID = stubs.get(0).getId();
			while (it.hasNext()) {
				StubDefinition def = it.next();
				if (!stubID.equals(def.getId())) {
					OUT.println("Multiple stubs found and only 1 can be started at a time, use a more specific set of parameters");
					return MULTIPLE_STUBS_FOUND;
				}
				
				stubs.add(def);
			}

			// sort the stubs so that the newest version comes first
			Collections.sort(stubs, Collections.reverseOrder(new StubVersionComparator()));

			StubDefinition stubDefinition = stubs.get(0);
			
			log.finest("Attemping to start: " + stubDefinition);
			versionLaunched = stubDefinition.getVersion();
			// must avoid warning the user about multiple versions if they are all defined in the stub - there
			// is no need to warn in that case as the the user is starting every version.
			if (stubs.size() > 1 && !isMultiOperationStub(stubs)) {
				OUT.println("Multiple versions found, using v" + versionLaunched);
			}

			List<StubInstance> instances = null;
			try {
				instances = service.startStub(stubDefinition,
						responseTime, disablePerformanceOptimisations, workerThreadCount,
						agentCount,
			    		agentAttributes,
			    		dedicatedEngine,
			    		dedicatedEngineJvmOptions,
			    		username, forceAll, forceIf, forceUnless, offlineToken);
			} catch (VieHttpException e) {
				// When starting, 412 means no matching agent and 423 (Locked) means the
				// environment is locked. The username hint is shown only when no username was
				// given.
				if(e.getStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
					OUT.println(e.getMessage());
					return ExitCode.AGENT_NOT_FOUND;
				} else if(e.getStatus() == 423) {
					OUT.println(e.getMessage());
					if (username == null) {
						OUT.println("Specify the \"username\" option to start a stub in a locked environment.");
					}
					OUT.flush();
					return ExitCode.ENVIRONMENT_LOCKED;
				}
				else {
					OUT.println(e.getMessage());
    				return ExitCode.UNRECOGNISED_SERVER_ERROR;
				}
			}

			// A null or empty result is treated the same as a failed start.
			if (instances == null || instances.isEmpty()) {
				OUT.println("Failed to start stub");
				return FAILED_TO_START;
			}

			// if we are doing an asynch start then we don't check the
			// state of the new instance
			if (!async) {
				OUT.println("Waiting for stub to start...");

				// check the instance(s) until we get an error or
				// until they are running
				int instancesStarted = 0;

				// Instances are awaited one after another, each polled until it reports running.
				// An error state returns at once. Any other non-running state is polled again
				// after pollingIntervalMillis. A null instance is treated as a cancelled
				// deployment.
				for (StubInstance instance : instances) {
					while (!terminated) {
						StubInstance inst;
						try {
							inst = service.getInstance(instance);
						} catch (VieHttpException e) {
							OUT.println(e.getMessage());
							return ExitCode.UNRECOGNISED_SERVER_ERROR;
						}

						if (inst == null) {
							OUT.println("Stub deployment cancelled.");
							return ExitCode.ACTION_ERROR;
						}

						OUT.println("Current state: " + inst.getStatus());

						if (!inst.isRunning()) {
							if (inst.isError()) {
								OUT.println("Stub failed to start with an error.");
								return STUB_ERROR;
							}
						} else {
							instancesStarted++;
							// tell the status of the stubs started so far
							OUT.println("Stub instances started: " + instancesStarted);
							break;
						}

						try {
							Thread.sleep( pollingIntervalMillis );
						} catch (InterruptedException e) {
							// carry on
						}
					}
					
					// After terminate(), the remaining instances are not awaited.
					if (terminated) {
						break;
					}
				}

				// The polling loop ends only when every instance is running or after terminate().
				// A shortfall therefore means termination, and that path still ends with SUCCESS
				// below.
				if (instancesStarted == instances.size()) {
					OUT.print("Stub started.");
					return ExitCode.SUCCESS;
				} else if (terminated) {
					// user has terminated the ant task so lets log a message saying
					// they will start in the background
					OUT.println("Stub will be started in the background.");
				}
			} else {
				OUT.println("Stub will be started in the background.");
			}

		} catch (IOException e) {
			OUT.println("Could not connect to the server.");
			OUT.println(e.getMessage());
			return ExitCode.SERVER_CONNECTION_ERROR;
		}

		return ExitCode.SUCCESS;
	}

	/**
	 * Determines whether the stub is a multi-operation stub.
	 *
	 * @param stubs a list of 2 or more {@link StubDefinition} objects
	 *
	 */
	private boolean isMultiOperationStub(List<StubDefinition> stubs) {
		// Its possible to have a multi-operation stub. That is, 1 stub with
		// multiple operations in the stub. This will be reported by the server as
		// multiple stub definitions (one for each operation that is in the stub).
		// Therefore we need to check to see if the only difference between the two
		// stubs is the operation for them to be considered a single stub and not
		// dissuade the user from this use-case when they supply no parameters.

		if (stubs.isEmpty()) {
			// This should never happen. There must be at least two items in a list
			// before this method is ever called
			return false;
		}

		// Every entry must match the first on id, component, version, href and name. Operation is
		// not compared, so entries that differ only by operation count as one stub. Entries of
		// different versions make this return false, which triggers the version warning.
		StubDefinition firstStub = stubs.get(0);

		for (int i = 1; i < stubs.size(); i++) {
			StubDefinition nextStub = stubs.get(i);

			if (!safeEquals(firstStub.getId(), nextStub.getId())
					|| !safeEquals(firstStub.getComponent(), nextStub.getComponent())
					|| !safeEquals(firstStub.getVersion(), nextStub.getVersion())
					|| !safeEquals(firstStub.getHref(), nextStub.getHref())
					|| !safeEquals(firstStub.getName(), nextStub.getName())) {

				return false;
			}
		}

		return true;
	}

	/**
	 * Allows a string comparison which can be null safe.
	 *
	 * @param s1 the first string to compare
	 * @param s2 the second string to compare
	 *
	 * @return true if both strings are null or they are equal, otherwise false
	 */
	private static boolean safeEquals(String s1, String s2) {
		// Null equals only null.
		if (s1 == null) {
			if (s2 == null) { return true; }
			else { return false; }
		} else {
			return s1.equals(s2);
		}
	}

	/**
	 * Flag this object as terminated.
	 */
	public void terminate() {
		terminated = true;
	}

	/**
	 * Get the version of the stub we launched.
	 * @return the version
	 */
	public String getVersion() {
		return versionLaunched;
	}

	private void validateInput() throws IllegalStateException {
	    // Empty sets count as "not given". forceAll together with either set is rejected, and so
	    // are forceIf and forceUnless together. No force option at all is valid.
	    boolean validForceState = true;
	    if(forceAll) {
	        // if forceAll is specified then we should not have forceIf or forceUnless
	        validForceState = forceIf.isEmpty() && forceUnless.isEmpty();
	    } else if (!forceIf.isEmpty()) {
	        // if forceIf then ensure force all is false and forceUnless has no values
	        validForceState =  !forceAll && forceUnless.isEmpty();
	    } else if (!forceUnless.isEmpty()) {
            // if forceUnless then ensure force all is false and forceIf has no values
            validForceState = !forceAll && forceIf.isEmpty();
	    }
	    
	    if(!validForceState) {
	        throw new IllegalStateException("Only one of 'force', 'forceIf' and 'forceUnless' can be specified.");
	    }
	}
	

	/**
	 * A builder responsible for producing stub launchers.
	 *
	 * The name, component, operation and version parameters can be used
	 * to limit the stub definitions that are looked up on the server.
	 * Any combination of these parameters can be supplied.
	 *
	 * This class can optionally specify parameters for the launch configuration
	 * such as the number of agents, etc. If a parameter is not
	 * specified it uses the default value.
	 *
	 */
	public static class StubStarterBuilder {

		private final String serverUrl;
		private final String domain;
		private final String environment;

		private String component;
		private String operation;
		private String stubName;

		private String version;

		private boolean async;

		private ResponseTimeConfiguration responseTime;
		private DisableStubPerformanceOptimisationState disablePerformanceOptimisations;
		private WorkerThreadCount workerThreadCount;
		private Integer agentCount;
		private List<String> agentAttributes;
		private boolean dedicatedEngine;
		private List<String> dedicatedEngineJvmOptions;
		private String username;
		private String stubId;
		private VieHttpClient.SecurityToken securityToken;

		private boolean forceAll;

		private final Set<String> forceIf;

		private final Set<String> forceUnless;

		private String offlineToken;

		/**
		 * Convert and unescape List encoded as a space separated String into a List
		 *
		 * Only A single space should be used to separate each JVM option, any space which should be part of an option should be escaped eg. A\ single\ value
		 *
		 * @param dedicatedEngineJvmOptionsString the space separate encoded String
		 *
		 * @return The List of JVM options
		 */
		private static List<String> covertAndUnescapeJvmOptionsStringToList(String dedicatedEngineJvmOptionsString) {
			// Null or empty input gives an empty list, never null.
			List<String> decodedOptions = new LinkedList<>();
			if (dedicatedEngineJvmOptionsString != null && !dedicatedEngineJvmOptionsString.isEmpty()) {

				Matcher matcher = spaceEncodedEngineJVMPattern.matcher(dedicatedEngineJvmOptionsString);
				int lastMatch = 0;

				// Each find resumes just after the previous separator, and end() - 1 drops the
				// separating space. Escaped spaces are then unescaped. Example: "-Da=1 -Db=x\ y"
				// gives ["-Da=1", "-Db=x y"].
				while (matcher.find(lastMatch)) {
					String decodedOption = dedicatedEngineJvmOptionsString.substring(lastMatch, matcher.end() - 1);
					lastMatch = matcher.end();
					decodedOptions.add(decodedOption.replace("\\ ", " "));
				}

				// Adds whatever follows the last separator. Trailing text "-Da=1 " ends exactly at
				// length, so nothing more is added. Only a single space separates options: "a  b"
				// gives ["a", " b"].
				if (lastMatch < dedicatedEngineJvmOptionsString.length()) {
					String decodedOption = dedicatedEngineJvmOptionsString.substring(lastMatch);
					decodedOptions.add(decodedOption.replace("\\ ", " "));
				}

			}
			return decodedOptions;
		}

		public StubStarterBuilder(
				String domain, String environment, String serverUrl) {
			super();
			this.domain = domain;
			this.environment = environment;
			this.serverUrl = serverUrl;

			// The sets are always created here, so the starter's validateInput never sees null.
			this.forceIf = new HashSet<>();
			this.forceUnless = new HashSet<>();
		}

		/**
		 * @param stub the stub to set (optional)
		 */
		public StubStarterBuilder stubName(String stub) {
			this.stubName = stub;
			return this;
		}

		/**
		 * @param stubId the id of the stub resource (optional)
		 */
		public StubStarterBuilder stubId(String stubId) {
			this.stubId = stubId;
			return this;
		}

		/**
		 * @param component the component to set (optional)
		 */
		public StubStarterBuilder component(String component) {
			this.component = component;
			return this;
		}

		/**
		 * @param operation the operation to set (optional)
		 */
		public StubStarterBuilder operation(String operation) {
			this.operation = operation;
			return this;
		}

		/**
		 * @param version the version to set (optional)
		 */
		public StubStarterBuilder version(String version) {
			this.version = version;
			return this;
		}

		/**
		 * @param async the async to set (optional, defaults to false)
		 */
		public StubStarterBuilder async(boolean async) {
			this.async = async;
			return this;
		}

		/**
		 * @param responseTime the responseTime to set (optional)
		 */
		public StubStarterBuilder responseTime(
				ResponseTimeConfiguration responseTime) {
			this.responseTime = responseTime;
			return this;
		}

		/**
		 * @param disablePerformanceOptimisations the disablePerformanceOptimisations to set (optional)
		 */
		public StubStarterBuilder disablePerformanceOptimisations(
				DisableStubPerformanceOptimisationState disablePerformanceOptimisations) {
			this.disablePerformanceOptimisations = disablePerformanceOptimisations;
			return this;
		}

		/**
		 * @param workerThreadCount the workerThreadCount to set (optional)
		 */
		public StubStarterBuilder workerThreadCount(WorkerThreadCount workerThreadCount) {
			this.workerThreadCount = workerThreadCount;
			return this;
		}

		/**
		 * @param agentCount the agentCount to set (optional)
		 */
		public StubStarterBuilder agentCount(Integer agentCount) {
			this.agentCount = agentCount;
			return this;
		}

		/**
		 * @param agentAttributes the agentAttributes to set (optional)
		 */
		public StubStarterBuilder agentAttributes(List<String> agentAttributes) {
			this.agentAttributes = agentAttributes;
			return this;
		}

		/**
		 * @param dedicatedEngine if engine is dedicated
		 */
		public StubStarterBuilder dedicatedEngine(boolean dedicatedEngine) {
			this.dedicatedEngine = dedicatedEngine;
			return this;
		}

		/**
		 * Convenience method to set the dedicated engine options as a single String that will be parsed and converted to a List
		 *
		 * @param jvmOptions the jvm options to set on the dedicated engine as an encoded space separated list
		 *
		 * @see #covertAndUnescapeJvmOptionsStringToList
		 *
		 */
		public StubStarterBuilder dedicatedEngineJvmOptions(String jvmOptions) {
			// Replaces any list set earlier, and the list overload replaces this one; the last
			// call wins.
			this.dedicatedEngineJvmOptions = covertAndUnescapeJvmOptionsStringToList(jvmOptions);
			return this;
		}

		/**
		 * @param jvmOptions the JVM options to set on the dedicated engine. Should include the full parameter list e.g. ["-Dname=value" ...]
		 */
		public StubStarterBuilder  dedicatedEngineJvmOptions(List<String> jvmOptions) {
			this.dedicatedEngineJvmOptions = jvmOptions;
			return this;
		}

		/**
		 * @param username the username to set
		 */
		public StubStarterBuilder username(String username) {
			this.username = username;
			return this;
		}


		/**
		 * @param securityToken the securityToken to set
		 */
		public StubStarterBuilder securityToken(VieHttpClient.SecurityToken securityToken) {
			this.securityToken = securityToken;
			return this;
		}

		/**
		 * @param force indicates whether to ignore an environment lock
		 */
		public StubStarterBuilder forceAll(Boolean force) {
			// Null counts as false.
			this.forceAll = Boolean.TRUE.equals(force);
			return this;
		}

		/**
		 * @param forceIfValues A space separated list of values to be ignored if they match the lock
		 * @return builder
		 */
		public StubStarterBuilder forceIf(String forceIfValues) {
            // Blank input is ignored, and repeated calls add to the same set. Values are split on
            // single spaces, so "a  b" also adds an empty name.
            if (forceIfValues != null && !forceIfValues.trim().isEmpty()) {
                forceIf.addAll(Arrays.asList(forceIfValues.split(" ")));
            }
			return this;
		}

		/**
		 * @param forceUnlessValues A space separated list of values to be ignored unless they match the lock
		 * @return builder
		 */
		public StubStarterBuilder forceUnless(String forceUnlessValues) {
            // Same rules as forceIf: blank input is ignored, calls accumulate, and a double space
            // adds an empty name.
            if (forceUnlessValues != null && !forceUnlessValues.trim().isEmpty()) {
                forceUnless.addAll(Arrays.asList(forceUnlessValues.split(" ")));
            }
			return this;
		}
		
		/**
		 * @param token the token or file containing details of offline token to be used.
		 * @return builder
		 */
		public StubStarterBuilder offlineToken(String token) {
		    this.offlineToken = token;
		    return this;
		}

		/**
		 * Build a StubStarter with the configured settings.
		 *
		 * @return the stub starter with the configured settings
		 * @throws IllegalStateException
		 *             if the {@link StubStarter} cannot be built due to bad state
		 *             e.g. a bad URL or conflicting force options
		 */
		public StubStarter build() throws IllegalStateException {
			// The starter keeps the builder's own forceIf and forceUnless sets, so later forceIf
			// or forceUnless calls on this builder change them. An IllegalStateException from
			// validateInput passes through unchanged.
			try {
				StubStarter stubStarter = new StubStarter(this.serverUrl,
						this.domain, this.environment, this.component,
						this.operation, this.stubName, this.version,
						this.async, this.responseTime,
						this.disablePerformanceOptimisations,
						this.workerThreadCount,
						this.agentCount,
						this.agentAttributes,
						this.dedicatedEngine,
						this.dedicatedEngineJvmOptions,
						this.username,
						this.stubId,
						this.securityToken, this.forceAll, this.forceIf, this.forceUnless, offlineToken);

				return stubStarter;

			} catch (URISyntaxException e) {
				throw new IllegalStateException(
						"The serverUrl value specified is not a valid URL");
			} 
		}
	}
}
