/*
 * Wraps a run target so that its environment can be chosen by a name, while every other call goes
 * to the wrapped target. getEnvironment looks the name up in the project's environment registry.
 * On a match it returns a fixed hierarchical environment with the secrets override applied. An
 * unknown name is passed to a handler supplied at construction.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.google.common.base.Function;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

public class RunTargetEnvironmentDecorator extends ForwardingRunTarget {
	
	/**
	 * Default handler: an unknown environment name yields null.
	 */
	private static final Function<String, Environment> DEFAULT_ENVIRONMENT_NOT_FOUND_HANDLER = new Function<String, Environment>() {
        @Override
		public Environment apply(String environmentName) {
            return null;
        }
    };

	private static final Logger s_logger = LoggerFactory.getLogger(RunTargetEnvironmentDecorator.class.getName());

	private final String environment;
	private final Function<String, Environment> environmentNotFoundHandler;

	public RunTargetEnvironmentDecorator(RunTarget delegate, String environment) {
	    this(delegate, environment, DEFAULT_ENVIRONMENT_NOT_FOUND_HANDLER);
	}

	/**
	 * Run target decoration for adding a function for when an environment name could not be resolved.
	 *
	 *@param delegate the RunTarget to use as the base implementation
	 *@param environment - create Environment object for this name
     *@param environmentNotFoundHandler executed when environment name does not match any registered environment
     */
    public RunTargetEnvironmentDecorator(RunTarget delegate, String environment, Function<String, Environment> environmentNotFoundHandler) {
		super(delegate);
		this.environment = environment;
		this.environmentNotFoundHandler = environmentNotFoundHandler;
	}

	@Override
	public Environment getEnvironment(Project project) {
		if (s_logger.isDebugEnabled()) {
			s_logger.log(Level.DEBUG, "getEnvironment: " + environment);
		}
		// With no name given, the wrapped target decides the environment.
		if (environment == null) {
			return super.getEnvironment(project);
		}

		EnvironmentRegistry reg = project.getEnvironmentRegistry();

		for (String id : reg.getEnvironmentIDs()) {
			Environment e = reg.getEnvironment(id);
			if (s_logger.isDebugEnabled()) {
				s_logger.log(Level.DEBUG, "Checking: ");
				s_logger.log(Level.DEBUG, "  " + e.getId());
				s_logger.log(Level.DEBUG, "  " + e.getName());
				s_logger.log(Level.DEBUG, "  " + reg.getEnvironmentDisplayName(id));
			}
			// The first registry entry whose id or name equals the text exactly, or whose display
			// name equals it ignoring case, wins; so 'qa' matches an environment displayed as
			// 'QA'.
			if (e.getId().equals(environment) || e.getName().equals(environment) || reg.getEnvironmentDisplayName(id).equalsIgnoreCase(environment)) {
				Environment env = HierarchicalEnvironment.createFixed(project, e.getId());
				// The override is applied to the new environment before it is returned.
				ServerExecutionHelper.getInstance().updateEnvironmentForSecretsOverride(env);
				return env;
			}
		}

		// Reached only when no entry matched; with the two-argument constructor this returns null.
		return environmentNotFoundHandler.apply(environment);
	}
}
