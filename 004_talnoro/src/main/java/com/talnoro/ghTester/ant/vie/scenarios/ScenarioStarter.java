/*
 * Starts exactly one scenario on the server and turns each outcome into an ExitCode. The
 * constructor builds an RtcpScenarioService and a ScenarioStopper from the same connection and
 * search parameters, and resolves the stop-stubs option. startScenario() looks up matching
 * scenarios, insists on exactly one, then calls the overload, which maps HTTP error statuses to
 * exit codes. When the server reports a running scenario and force is set, the stopper stops one
 * and the start is retried once. Unless async is set, the scenario's state is then polled every
 * five seconds until it is RUNNING.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public class ScenarioStarter {

	private static final Logger log = Logger.getLogger(ScenarioStarter.class.getName());

	/**
	 * Aliases, so the lookup and polling failures below are reported with the shared ExitCode
	 * values.
	 */
	private static final ExitCode NO_SCENARIOS_FOUND = ExitCode.TARGET_NOT_FOUND;
	private static final ExitCode MULTIPLE_SCENARIOS_FOUND = ExitCode.MULTIPLE_TARGETS_FOUND;
	private static final ExitCode INVALID_SCENARIO_STATE =  ExitCode.UNRECOGNISED_STATUS;


	private final ScenarioService service;
	private final ScenarioStopper scenarioStopper;
	private final boolean async;
	private final boolean force;
	private final StopStubsOption stopStubsOption;
	private final String scenarioName;
	private final String scenarioId;
	private final String owner;
	private final String environment;
	private final String username;
	private final LogOutputWrapper logWrapper;

	/**
	 * The stopper gets the same url, domain, environment, name, id, owner, username, async flag
	 * and token, so its own lookup uses the same criteria. It logs through a new
	 * SysOutLogOutputWrapper rather than logWrapper. An unknown stop-stubs string makes
	 * construction throw UnrecognisedStopStubOption.
	 */
	public ScenarioStarter(final String url, String domain, String environment, String scenarioName, String scenarioId, String owner, boolean async, boolean force, String stopStubsOption, String username, LogOutputWrapper logWrapper, VieHttpClient.SecurityToken securityToken) throws URISyntaxException, StopStubsOption.UnrecognisedStopStubOption {
		service = new RtcpScenarioService(url, domain, securityToken);
		scenarioStopper = new ScenarioStopper(url, domain, environment, scenarioName, scenarioId, owner, username, async, new SysOutLogOutputWrapper(), securityToken);
		this.scenarioName = scenarioName;
		this.scenarioId = scenarioId;
		this.owner = owner;
		this.environment = environment;
		this.async = async;
		this.force = force;
		this.logWrapper = logWrapper;

		// Null or blank text means NONE. Anything else goes through fromString, which ignores
		// case: "all" gives ALL, while any text matching no constant throws.
		if(stopStubsOption == null || stopStubsOption.trim().isEmpty()) {
			this.stopStubsOption = StopStubsOption.NONE;
		} else {
			StopStubsOption option = StopStubsOption.fromString(stopStubsOption);
			this.stopStubsOption = option;
		}

		this.username = username;
	}

	/**
	 * Starts a scenario on the server. Will locate the scenario to start taking into
	 * account the name, id, owner and environment if they have been set.
	 * @return An appropriate exit code depending on whether the scenario could be started
	 * @throws URISyntaxException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws TransformerException
	 * @throws ParseException
	 */
	public ExitCode startScenario() throws URISyntaxException, ParserConfigurationException,
											SAXException, TransformerException, ParseException {
		// Any IOException that reaches this outer try, from the lookup, the start or the polling,
		// is reported as SERVER_CONNECTION_ERROR.
		try {
			if(username != null) {
				logWrapper.logMessage("Using username: " + username);
			}

			//Find the scenario
			List<ScenarioReference> scenarioReferences;
			try {
				scenarioReferences = service.locateScenarios(scenarioName, scenarioId, owner, environment);
			} catch (final VieHttpException e) {
				// Only 404 and 412 get specific codes. Any other status is logged with its message
				// and becomes UNRECOGNISED_SERVER_ERROR.
				if(e.getStatus() == 404) {
					//Can't list scenarios so return an invalid URL code
					logWrapper.logMessage("Unable to obtain a list of scenarios from the server, check the server version and URL is correct");
					return ExitCode.SERVER_CONNECTION_ERROR;
				} else if (e.getStatus() == 412){
					logWrapper.logMessage("Incorrect domain or environment supplied");
					return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
				}

				//Unknown error
				logWrapper.logMessage(e.getMessage());
				return ExitCode.UNRECOGNISED_SERVER_ERROR;
			}

			// The empty case is checked first, so the size check below only has to catch two or
			// more matches.
			if(scenarioReferences.isEmpty()) {
				logWrapper.logMessage("No scenarios found matching supplied parameters");
				return NO_SCENARIOS_FOUND;
			}

			if(scenarioReferences.size() > 1) {
				//Too many scenarios found
				logWrapper.logMessage("Multiple scenarios found and only 1 can be started at a time, use a more specific set of parameters");
				return MULTIPLE_SCENARIOS_FOUND;
			}

			// The list holds exactly one element at this point.
			ScenarioReference scenarioReference = scenarioReferences.get(0);
			log.finest("Attemping to start: " + scenarioReference);
			logWrapper.logMessage("Attemping to start scenario: " + scenarioReference.name);

			//If forced, stop an already running scenario and try again
			ExitCode result;
			try {
				result = startScenario(scenarioReference, stopStubsOption, username);
				// The retry happens only with force set and only after a 409 mapped to
				// SCENARIO_ALREADY_RUNNING. The stopper repeats its own lookup with the same
				// parameters. If the stop returns anything other than SUCCESS, result stays
				// SCENARIO_ALREADY_RUNNING and is returned below.
				if (result == ExitCode.SCENARIO_ALREADY_RUNNING && force) {

					ExitCode stopResult = scenarioStopper.stopScenario();

					if (stopResult == ExitCode.SUCCESS) {
						result = startScenario(scenarioReference, stopStubsOption, username);
					}
				}
			} catch (final VieHttpException e) {
				//Unknown error
				logWrapper.logMessage(e.getMessage());
				return ExitCode.UNRECOGNISED_SERVER_ERROR;
			}

			//Check if starting was successful
			if(result != ExitCode.SUCCESS) {
				return result;
			}

			//Wait for the scenario to start unless running asynchronously
			if(!async) {
				logWrapper.logMessage("Waiting for scenario to start...");
				// DEPLOYING, in any case, sleeps 5000 ms and polls again. RUNNING ends the loop
				// with SUCCESS. Any other status returns UNRECOGNISED_STATUS. There is no cap on
				// the number of polls.
				while(true) {
					try {
						ScenarioDetails details = service.getScenarioDetails(scenarioReference);
						logWrapper.logMessage("Current state: " + details.status);

						if("DEPLOYING".equalsIgnoreCase(details.status)) {
							try {
								Thread.sleep(TimeUnit.SECONDS.toMillis(5));
							} catch (final InterruptedException e) {}
							continue;
						}

						if("RUNNING".equalsIgnoreCase(details.status)) {
							break;
						}

						//Invalid state so break out of the loop
						logWrapper.logMessage("Scenario is in an invalid state");
						return INVALID_SCENARIO_STATE;
					} catch (final VieHttpException e) {
						//Unknown error
						logWrapper.logMessage(e.getMessage());
						return ExitCode.UNRECOGNISED_SERVER_ERROR;
					}
				}
			} else {
				// In async mode SUCCESS means only that the start request was accepted; the
				// scenario's state is never read.
				logWrapper.logMessage("Scenario will be started in the background.");
			}

			return ExitCode.SUCCESS;
		} catch (final IOException e) {
			logWrapper.logMessage("Could not connect to the server.");
			logWrapper.logMessage(e.getMessage());
			return ExitCode.SERVER_CONNECTION_ERROR;
		}
	}

	/**
	 * Starts a scenario on the server.
	 * @return An appropriate exit code depending on whether the scenario could be started
	 * @throws URISyntaxException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws TransformerException
	 */
	public ExitCode startScenario(final ScenarioReference scenarioReference, final StopStubsOption stopStubsOption, final String username)
			throws URISyntaxException, IOException, TransformerException, ParserConfigurationException,
			SAXException, VieHttpException, ParseException {
		// The start request is mapped as follows: 412 gives DOMAIN_OR_ENV_NOT_FOUND, 417 gives
		// AGENT_NOT_FOUND, 400 gives UNEXPECTED_REQUEST_ERROR, 409 gives SCENARIO_ALREADY_RUNNING
		// and 423 gives ENVIRONMENT_LOCKED. The parameters, not the fields, supply the stop-stubs
		// option and the username.
		try {
			service.startScenario(scenarioReference, stopStubsOption, username);
			return ExitCode.SUCCESS;
		} catch (final VieHttpException e) {
			if(e.getStatus() == 412) {
				logWrapper.logMessage("Incorrect domain or environment supplied");
				return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
			}

			if(e.getStatus() == HttpStatus.SC_EXPECTATION_FAILED) {
				logWrapper.logMessage("No agents available");
				return ExitCode.AGENT_NOT_FOUND;
			}

			if (e.getStatus() == HttpStatus.SC_BAD_REQUEST) {
				logWrapper.logMessage("Error starting scenario, see server logs for details");
				return ExitCode.UNEXPECTED_REQUEST_ERROR;
			}

			if (e.getStatus() == HttpStatus.SC_CONFLICT) {
				logWrapper.logMessage("A Scenario is already running in this Environment");
				return ExitCode.SCENARIO_ALREADY_RUNNING;
			}
			if (e.getStatus() == HttpStatus.SC_LOCKED) {
				logWrapper.logMessage(e.getMessage());
				// The hint is logged only when no username was given, because a username is what
				// the locked case asks for.
				if (username == null) {
					logWrapper
					.logMessage("Specify the \"username\" option to start a stub in a locked environment.");
				}

				return ExitCode.ENVIRONMENT_LOCKED;
			}

			// Unmapped statuses propagate as VieHttpException, so the caller decides how to report
			// them.
			throw e;
		}
	}
}
