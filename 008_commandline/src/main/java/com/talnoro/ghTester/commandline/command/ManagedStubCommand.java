/*
 * Finds one managed stub on the server and hands it to a subclass's performCommand, turning each
 * failure on the way into an ExitCode code. invoke reads the options, builds an RtcpClient through
 * the factory, checks that the domain lists the environment, filters that environment's stubs by
 * id or name, and calls performCommand only when exactly one stub matches. IOException and
 * VieHttpException from any of these steps, performCommand included, become codes; any other
 * exception leaves invoke.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.option.OptionNames;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import org.apache.hc.core5.http.ParseException;

/**
 * A command on one managed stub of the server, chosen by the serverUrl, domain and environment
 * options and by its id or name (the id wins). The result is the code of the {@link ExitCode}.
 */
public abstract class ManagedStubCommand implements Command {

	/** The states in which a managed stub is not running. */
	protected static final Collection<String> stoppedStates = Arrays.asList("stopped", "stopping");

	/**
	 * Called once per invoke with the parsed serverUrl and the securityToken option.
	 */
	private final BiFunction<URI, String, RtcpClient> clientFactory;

	protected ManagedStubCommand() {
		// The default client is RestRtcpClient, whose constructor takes the URI and the token.
		this(RestRtcpClient::new);
	}

	/**
	 * @param clientFactory builds the client from the server URI and the security token
	 */
	protected ManagedStubCommand(final BiFunction<URI, String, RtcpClient> clientFactory) {
		this.clientFactory = clientFactory;
	}

	protected abstract ExitCode performCommand(Console console, RtcpClient client, RtcpClient.Stub stub) throws IOException, VieHttpException, ParseException;

	@Override
	public Object invoke(final Services services, final String commandIdentifier, final String[] args) throws Exception {
		final Console console = services.getConsole();
		final String domain = option(services, OptionNames.DOMAIN);
		final String environment = option(services, OptionNames.ENVIRONMENT);
		final String name = option(services, OptionNames.NAME);
		final String id = option(services, OptionNames.ID);
		// This check comes before any network call, so without both id and name the server is
		// never contacted.
		if (id == null && name == null) {
			console.println("Please provide either Stub Name(--name <stub name>) or Stub Id(--id <stub id>).");
			return ExitCode.MISSING_OPTION.code;
		}
		try {
			// The URI constructor's exception for a malformed or missing serverUrl is not turned
			// into an exit code here and leaves invoke.
			final RtcpClient client = clientFactory.apply(new URI(option(services, OptionNames.SERVER_URL)),
					option(services, OptionNames.SECURITY_TOKEN));
			if (!hasEnvironment(client, domain, environment)) {
				console.println("Domain " + domain + " or its environment " + environment + " was not found");
				return ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code;
			}
			final List<RtcpClient.Stub> stubs = new ArrayList<RtcpClient.Stub>();
			for (final RtcpClient.Stub stub : client.getStubs(domain, environment)) {
				// With an id given the name is ignored: --id 7 --name a matches only the stub
				// whose id is 7. Without an id, name is not null here because of the earlier
				// check.
				if (id != null ? id.equals(stub.getId()) : name.equals(stub.getName())) {
					stubs.add(stub);
				}
			}
			if (stubs.isEmpty()) {
				console.println("No stub found.");
				return ExitCode.TARGET_NOT_FOUND.code;
			}
			// A name can match several stubs, and so can an id the server lists more than once;
			// the message asks for --id.
			if (stubs.size() > 1) {
				console.println("Multiple stubs found with the name : " + name + ", Please provide stub id(--id <stub id>).");
				return ExitCode.MULTIPLE_TARGETS_FOUND.code;
			}
			return performCommand(console, client, stubs.get(0)).code;
		} catch (final VieHttpException e) {
			console.println("The server refused the request: " + e.getStatus());
			return ExitCode.ACTION_FAILED.code;
		} catch (final IOException e) {
			console.println("Cannot connect to the server: " + e.getMessage());
			return ExitCode.SERVER_CONNECTION_ERROR.code;
		}
	}

	/**
	 * Returns true on the first domain with the given name that lists an environment of the given
	 * name; if several domains share that name, each is searched.
	 */
	private static boolean hasEnvironment(final RtcpClient client, final String domain, final String environment) throws IOException, VieHttpException, ParseException {
		for (final RtcpClient.Domain candidate : client.getDomains()) {
			if (candidate.getName() != null && candidate.getName().equals(domain)) {
				for (final RtcpClient.Environment env : candidate.getEnvironments()) {
					if (environment.equals(env.getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static String option(final Services services, final OptionNames option) {
		return services.getOption(option.getName(), String.class);
	}
}
