/*
 * Stops exactly one scenario, found by name, id, owner and environment, and reports the result as
 * an ExitCode. The constructor builds an RtcpScenarioService, and stopScenario() then looks up the
 * matches, requires exactly one and sends the stop request. Only statuses 412 and 423 on that
 * request get their own codes. Unless async is set, it polls the scenario every five seconds until
 * it is STOPPED. ScenarioStarter calls it on its force path and retries its start only when this
 * returns SUCCESS.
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

public class ScenarioStopper {

	private static final Logger log = Logger.getLogger(ScenarioStopper.class.getName());

	private static final ExitCode NO_DOMAIN_OR_ENV = ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
	private static final ExitCode NO_SCENARIOS_FOUND = ExitCode.TARGET_NOT_FOUND;
	private static final ExitCode MULTIPLE_SCENARIOS_FOUND = ExitCode.MULTIPLE_TARGETS_FOUND;
	/**
	 * A scenario found in any state other than STOPPING or STOPPED is reported as
	 * SCENARIO_ALREADY_RUNNING. For ScenarioStarter's force path, that is the same code as the
	 * conflict it was trying to clear.
	 */
	private static final ExitCode INVALID_SCENARIO_STATE =  ExitCode.SCENARIO_ALREADY_RUNNING;

	private final ScenarioService service;
	private final boolean async;
	private final String scenarioName;
	private final String scenarioId;
	private final String owner;
	private final String environment;
	private final String username;
	private final LogOutputWrapper logWrapper;

	/**
	 * The search values are stored as given, nulls included, and passed straight to
	 * locateScenarios.
	 */
	public ScenarioStopper(final String url, String domain, String environment, String scenarioName, String scenarioId, String owner,
			String username, boolean async, LogOutputWrapper logWrapper, VieHttpClient.SecurityToken securityToken)
			throws URISyntaxException {
		service = new RtcpScenarioService(url, domain, securityToken);
		this.scenarioName = scenarioName;
		this.scenarioId = scenarioId;
		this.owner = owner;
		this.environment = environment;
		this.username = username;
		this.async = async;
		this.logWrapper = logWrapper;
	}

	/**
	 * Stops a scenario on the server. Will locate the scenario to stop taking into
	 * account the name, id, owner and environment if they have been set.
	 * @return An appropriate exit code depending on whether the scenario could be stopped
	 * @throws URISyntaxException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws TransformerException
	 * @throws ParseException
	 */
	public ExitCode stopScenario() throws URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
		// Any IOException from the lookup, the stop request or the polling is reported as
		// SERVER_CONNECTION_ERROR.
		try {

			if(username != null) {
				logWrapper.logMessage("Using username: " + username);
			}

			//Find the scenario
			List<ScenarioReference> scenarioReferences;
			try {
				scenarioReferences = service.locateScenarios(scenarioName, scenarioId, owner, environment);
			} catch (final VieHttpException e) {
				// 404 means the scenario list could not be fetched, and 412 means the domain or
				// environment was rejected. Any other status becomes UNRECOGNISED_SERVER_ERROR.
				if(e.getStatus() == 404) {
					//Can't list scenarios so return an invalid URL code
					logWrapper.logMessage("Unable to obtain a list of Scenarios from the server, check the server version and URL is correct");
					return ExitCode.SERVER_CONNECTION_ERROR;
				} else if (e.getStatus() == 412){
					logWrapper.logMessage("Incorrect domain or environment supplied");
					return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
				}

				//Unknown error
				logWrapper.logMessage(e.getMessage());
				return ExitCode.UNRECOGNISED_SERVER_ERROR;
			}

			// An empty result is tested before the size check, so that check only catches two or
			// more matches.
			if(scenarioReferences.isEmpty()) {
				logWrapper.logMessage("No scenarios found matching supplied parameters");
				return NO_SCENARIOS_FOUND;
			}

			if(scenarioReferences.size() > 1) {
				//Too many scenarios found
				logWrapper.logMessage("Multiple scenarios found and only 1 can be stopped at a time, use a more specific set of parameters");
				return MULTIPLE_SCENARIOS_FOUND;
			}

			ScenarioReference scenarioReference = scenarioReferences.get(0);
			log.finest("Stopping scenario: " + scenarioReference);
			logWrapper.logMessage("Stopping scenario: " + scenarioReference.name);

			//Can only stop one scenario at a time
			try {
				// Unlike ScenarioStarter, unmapped statuses here are not rethrown. Anything
				// besides 412 and 423 is logged and returns UNRECOGNISED_SERVER_ERROR.
				service.stopScenario(scenarioReference, username);
			} catch (final VieHttpException e) {
				if(e.getStatus() == 412) {
					logWrapper.logMessage("Incorrect domain or environment supplied");
					return NO_DOMAIN_OR_ENV;
				} else if (e.getStatus() == HttpStatus.SC_LOCKED) {
					logWrapper.logMessage(e.getMessage());
					if (username == null) {
						logWrapper.logMessage("Specify the \"username\" option to start a stub in a locked environment.");
					}

					return ExitCode.ENVIRONMENT_LOCKED;
				}

				//Unknown error
				logWrapper.logMessage(e.getMessage());
				return ExitCode.UNRECOGNISED_SERVER_ERROR;
			}

			//Wait for the scenario to stop unless running asynchronously
			if(!async) {
				// One try wraps the whole loop, so a failed details request on any poll ends with
				// UNRECOGNISED_SERVER_ERROR.
				try {
					logWrapper.logMessage("Waiting for scenario to stop...");
					while(true) {
						ScenarioDetails details = service.getScenarioDetails(scenarioReference);
						logWrapper.logMessage("Current state: " + details.status);

						// STOPPING has to match exactly, while STOPPED below is matched in any
						// case. A lowercase stopping therefore falls through to the invalid-state
						// return.
						if("STOPPING".equals(details.status)) {
							try {
								Thread.sleep(TimeUnit.SECONDS.toMillis(5));
							} catch (final InterruptedException e) {}

							continue;
						}

						if("STOPPED".equalsIgnoreCase(details.status)) {
							break;
						}

						//Invalid state so break out of the loop
						logWrapper.logMessage("Scenario is in an invalid state");
						return INVALID_SCENARIO_STATE;
					}
				} catch (final VieHttpException e) {
					//Unknown error
					logWrapper.logMessage(e.getMessage());
					return ExitCode.UNRECOGNISED_SERVER_ERROR;
				}
			} else {
				// In async mode SUCCESS means only that the stop request was accepted; the
				// scenario's state is never checked.
				logWrapper.logMessage("Scenario will be stopped in the background.");
			}

			return ExitCode.SUCCESS;
		} catch (final IOException e) {
			logWrapper.logMessage("Could not connect to the server.");
			logWrapper.logMessage(e.getMessage());
			return ExitCode.SERVER_CONNECTION_ERROR;
		}
	}
}
