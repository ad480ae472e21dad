/*
 * Builds launch jobs that start and stop stubs on a remote server and optionally lock an
 * environment, then runs them through one controller. createRemoteStubs turns each remote
 * dependency resolution into a RemoteStubLaunch holding a StubStarter and a StubStopper.
 * createServerLockingJob builds a single environment lock launch. createRemoteStubController adds
 * the lock launch to a JobExecutionManagerController before the stub launches. Both builders use
 * the project's server URL and domain, the environment display name, the current user name, and
 * the caller's security token, falling back to the project access token when that token is null.
 */
package com.talnoro.ghTester.runtime.rtcp;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.DisableStubPerformanceOptimisationState;
import com.talnoro.ghTester.ant.vie.stubs.Engine;
import com.talnoro.ghTester.ant.vie.stubs.ResponseTimeConfiguration;
import com.talnoro.ghTester.ant.vie.stubs.ResponseTimeDistribution;
import com.talnoro.ghTester.ant.vie.stubs.StubStarter;
import com.talnoro.ghTester.ant.vie.stubs.StubStopper;
import com.talnoro.ghTester.ant.vie.stubs.WorkerThreadCount;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentLocker;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentUnLocker;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.SleepActionConstants;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.AgentSelection;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.testsuite.JobExecutionManager;
import com.talnoro.ghTester.runtime.testsuite.JobExecutionManagerController;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.testexecution.model.RemoteEnvironmentLockLaunch;
import com.talnoro.ghTester.testexecution.model.RemoteStubLaunch;
import com.talnoro.lang.Factory;
import com.talnoro.permission.api.CurrentUser;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteStubFactory {
	private static final Logger log = Logger.getLogger(RemoteStubFactory.class.getName());

    /**
     * Returns true at the first mapping that has a stub ID, is not resolved to the live system,
     * and is local. Mappings with no stub ID or with a live-system resolution are skipped, and a
     * null model gives false.
     */
    public static boolean hasNonRemoteStubs(DependencyModel dependencyModel) {
    	if (dependencyModel != null) {
			for (DependencyMapping dm : dependencyModel) {
				
				if (dm.getResolution().getStubID() != null) {
					if (dm.getResolution().isLiveSystem()) {
						continue;
					}
					if ( dm.getResolution().isLocal()) {
						return true;
					}
				}
			}
    	} 
    	return false;
	}

	/**
	 * The returned factory supports only createJobData; the task and failure job methods throw
	 * UnsupportedOperationException, so it can only be used to make job data.
	 */
	public static JobFactory createJobDataCreator(final Factory<Console> dataConsoleFact) {
    	return new JobFactory() {

			@Override
    		public ILaunch createTaskJob(final CompileContext compileContext, final EditableResource task, final Context executionContext) {
    			throw new UnsupportedOperationException("RemoteStubFactory - createTestJob: not implemented");
    		}

			@Override
    		public ILaunch createFailureJob(final CompileContext cxt,
    				final EditableResource task, final Context executionContext) {
    			throw new UnsupportedOperationException("RemoteStubFactory - createFailureJob: not implemented");
    		}
    		
    		@Override
    		public JobData createJobData(IApplicationItem parent) {
    			// newInstance is called once for each JobData, so each job data gets its own
    			// console from the supplied factory.
    			return new JobData(parent, JobData.createReferenceConsoleProvider(dataConsoleFact.newInstance()));
    		}
    	};
    }

	/**
	 * Appends one launch for each distinct remote stub ID to stubJobs and returns true; nothing is
	 * started here. On the first exception it writes an error to the console and returns false,
	 * and launches appended before the failure stay in stubJobs. A null model returns true and
	 * adds nothing.
	 */
	public static boolean createRemoteStubs(final List<ILaunch> stubJobs, final Project project,
			final Console console, IApplicationItem parent,
			final DependencyModel dependencyModel, String launchTaskId, String environmentId, JobFactory jobfactory, ObjectCommunicatorImpl.SecurityToken securityToken) {
    	
    	final String server = project.getProjectDefinition().getGHServerURL();
    	final String domain = project.getProjectDefinition().getDomain();
    	final String env = project.getEnvironmentRegistry().getEnvironmentDisplayName(environmentId);
	    // Holds stub IDs that already have a launch; Set.add returns false for a repeat, so a stub
	    // shared by several mappings gets only one launch.
	    Set<String> launchingStubs = new HashSet<String>();

    	if (dependencyModel != null) {
    		for (int k = 0; k < dependencyModel.getMappingsCount(); k++) {
	    		// The isLocal check runs before the set add, so local stubs are never recorded and
	    		// never get a launch.
	    		DependencyResolution resolution = dependencyModel.getDependencyResolution(k);
	    		//  If the stub has already been started we won't start it again.
	    		if (!resolution.isLocal() && launchingStubs.add(resolution.getStubID())) { 
	    			try {
	    				String username = CurrentUser.getInstance().getUserName();
	    				String version = resolution.getRemoteVersion();
	    				String stubId = resolution.getStubID();
	    				String stubName = resolution.getStubName();
	    				
		    			// Null properties give a null response time configuration, as
		    			// convertResponseTime returns null for them.
		    			SleepActionProperties props = resolution.getOverridingResponseTimesProperties();
		    			ResponseTimeConfiguration responseTime = convertResponseTime(props);

		    			DisableStubPerformanceOptimisationState disablePerformanceOptimisations = null;
		    			// Optional settings stay null when the resolution supplies none, and the
		    			// null is passed to the builder unchanged.
		    			Boolean info = resolution.isDisablePerformanceOptimisations();
		    			if (info != null) {
		    				disablePerformanceOptimisations = new DisableStubPerformanceOptimisationState(info);
		    			}
		    			WorkerThreadCount workerThreadCount = null;
		    			String workerThreadInfo = resolution.getWorkerThreadCount();
		    			if (workerThreadInfo != null) {
		    				workerThreadCount = new WorkerThreadCount(workerThreadInfo);
		    			}

		    			Integer agentCount = null;
		    			List<String> agentAttributes = null;
		    			List<AgentSelection> agents = resolution.getAgents();
		    			// Only the first AgentSelection is read; any further entries are ignored.
		    			// Its attributes are copied into a new list before they go to the builder.
		    			if (agents != null && agents.size() >= 1) {
		    				AgentSelection agentSelection = agents.get(0);
		    				agentCount = agentSelection.agentCount;
		    				if (agentSelection.agentAttributes != null) {
		    					agentAttributes = new ArrayList<String>(agentSelection.agentAttributes);
		    				}
		    			}

		    			// engine is dereferenced for isDedicated and getJvmOptions below, so it
		    			// must be non-null. Any exception from it is caught by the Throwable
		    			// handler, which returns false.
		    			Engine engine = resolution.getEngine();
		    			
		    			VieHttpClient.SecurityToken vieScurityToken;
		    			// A token passed by the caller takes precedence; the project's access
		    			// token is used only when none was passed.
		    			if (securityToken == null) {
		    				vieScurityToken = new VieHttpClient.SecurityToken(project.getProjectDefinition().getAccessToken());
		    			} else {
		    				vieScurityToken = new VieHttpClient.SecurityToken(securityToken.securityToken);
		    			}
		    			
		    			StubStarter.StubStarterBuilder stubStarterBuilder = new StubStarter.StubStarterBuilder(domain, env, server)
		    							.stubId(stubId)
		    							.version(version)
		    							.async(false)
		    							.responseTime(responseTime)
		    							.disablePerformanceOptimisations(disablePerformanceOptimisations)
		    							.workerThreadCount(workerThreadCount)
		    							.agentCount(agentCount)
		    							.agentAttributes(agentAttributes)
		    							.username(username)
		    							.dedicatedEngine(engine.isDedicated())
		    							.dedicatedEngineJvmOptions(engine.getJvmOptions())
		    							.securityToken(vieScurityToken);
		    			
		    			StubStarter starter = stubStarterBuilder.build();		    							
		    			// The stopper takes server, domain, env in that order, while the starter
		    			// builder takes domain, env, server, so edits here must keep the two
		    			// argument orders apart.
		    			StubStopper stopper = new StubStopper(server, domain, env, stubId, version, false, username, vieScurityToken);
		    			// The launch keeps the starter and the stopper and runs neither itself; it
		    			// is identified by launchTaskId and parent and reports to console.
		    			ILaunch remoteStubLaunch = new RemoteStubLaunch(launchTaskId, parent, stubName, starter, stopper, jobfactory, console);
		    			stubJobs.add(remoteStubLaunch);
	    			} catch (Throwable t) {
	    				console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.SuiteJob_failedToStartScenario, t.getLocalizedMessage()), t));
	    				return false;
	    			}
	    		}
	    	}
    	}
    	
    	return true;
    }

	/**
	 * Maps the edit-time distribution type to the enum, and an unmatched type leaves dist null.
	 * Minimum and maximum are parsed as long, and a null or non-numeric value is logged and
	 * becomes 0. For example, min "250" and max "abc" give min 250 and max 0, with one warning.
	 */
	private static ResponseTimeConfiguration convertResponseTime(SleepActionProperties props) {
		if (props == null) {
			return null;
		}
		ResponseTimeDistribution dist = null;
		switch (props.getEditTimeDistType()) {
		case SleepActionConstants.EDIT_TIME_FIXED :
			dist = ResponseTimeDistribution.FIXED;
			break;
		case SleepActionConstants.EDIT_TIME_GAUSSIAN :
			dist = ResponseTimeDistribution.GAUSSIAN;
			break;
		case SleepActionConstants.EDIT_TIME_UNIFORM :
			dist = ResponseTimeDistribution.UNIFORM;
			break;
		}
		long min = 0;
		try {
			min = Long.valueOf(props.getMin()); 
		} catch (NumberFormatException e) {
			log.log(Level.WARNING, "Could not parse minimum response time: " + props.getMin(), e); //$NON-NLS-1$
		}
		
		long max = 0;
		try {
			max = Long.valueOf(props.getMax()); 
		} catch (NumberFormatException e) {
			log.log(Level.WARNING, "Could not parse maximum response time: " + props.getMax(), e); //$NON-NLS-1$
		}
		
		return new ResponseTimeConfiguration(dist, min, max);
	}

	/**
	 * The server, domain and environment lookups run outside the try, so exceptions there reach
	 * the caller. Anything thrown inside the try is written to the console and gives null, so
	 * callers must check for a null launch.
	 */
	public static ILaunch createServerLockingJob(final Project project,
			String envId, final String lockReason, String launchTaskId, IApplicationItem parent, JobFactory jobfactory, final Console console, ObjectCommunicatorImpl.SecurityToken securityToken) throws Throwable {
		
		final String server = project.getProjectDefinition().getGHServerURL();
		final String domain = project.getProjectDefinition().getDomain();
		final String env = project.getEnvironmentRegistry().getEnvironmentDisplayName(envId);

		try {
			String username = CurrentUser.getInstance().getUserName();
			Integer duration = null;

			VieHttpClient.SecurityToken vieScurityToken;
			if (securityToken == null) {
				vieScurityToken = new VieHttpClient.SecurityToken(project.getProjectDefinition().getAccessToken());
			} else {
				vieScurityToken = new VieHttpClient.SecurityToken(securityToken.securityToken);
			}
			EnvironmentLocker locker = new EnvironmentLocker(server, domain, env, username, duration != null ? duration.toString() : null, lockReason, false, vieScurityToken);
			EnvironmentUnLocker unLocker = new EnvironmentUnLocker(server, domain, env, username, vieScurityToken);
			return new RemoteEnvironmentLockLaunch(launchTaskId, parent, locker, unLocker, jobfactory, console);
		} catch (Throwable t) {
			console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.SuiteJob_failedToStartScenario, t.getLocalizedMessage()), t));
			return null;
		}
	}

	/**
	 * Runs an optional lock launch and the stub launches on one JobExecutionManagerController. The
	 * lock launch is added first, and its callback records whether it ended without cancelled or
	 * failed jobs.
	 */
	public static class RemoteStubController {
		private final JobExecutionManagerController stubController;
		private final boolean isLocking; 
	    /**
	     * Written only by the lock callback, so it stays false unless that callback runs. With a
	     * lock, execute therefore reports failure when the callback never fires.
	     */
	    boolean lockSucceeded = false;
		
		/**
		 * Precondition: jobs must be non-empty, or IllegalArgumentException is thrown. lockingJob
		 * may be null, in which case only the stub group is added.
		 */
		private RemoteStubController(final JobExecutor suiteExecutor, ILaunch lockingJob, Collection<ILaunch> jobs) {
			if (jobs == null || jobs.isEmpty()) {
				throw new IllegalArgumentException("List of jobs cannot be null or empty");
			}

			stubController = new JobExecutionManagerController();
			if (lockingJob != null) {
				isLocking = true;
				stubController.add(suiteExecutor, lockingJob, JobExecutionManagerController.awaitReadyOrComplete(
						new JobExecutionManagerController.Callback() {

							@Override
							public boolean managerExecuted(int complete, JobExecutionManager suiteJobManager) {
								// The lock counts as successful only when no job in its manager is
								// CANCELLED or FAILED. The same value is stored for execute and
								// returned to the controller.
								boolean ret = !suiteJobManager.hasJobsInStates(JobState.CANCELLED, JobState.FAILED); 
								lockSucceeded = ret;
								return ret;
							}

							@Override
							public void managerTerminated(int complete, JobExecutionManager suiteJobManager) {}
							
						}));

			} else {
				isLocking = false;
			}

			// This callback always returns true, so stubs that fail to start do not stop the run.
			stubController.add(suiteExecutor, jobs, new JobExecutionManagerController.Callback() {
				@Override
				public boolean managerExecuted(int complete, JobExecutionManager suiteJobManager) {
					// Proceed even if some of the stubs have failed.
					return true;
				}

				@Override
				public void managerTerminated(int complete, JobExecutionManager suiteJobManager) {
				}						
			});
		}

		/**
		 * Without a lock it always returns true. With a lock it returns the value the lock
		 * callback stored while stubController.execute() ran.
		 */
		public boolean execute() {
			stubController.execute();
			if (!isLocking) {
				return true;
			}
			return lockSucceeded;
		}
		
		/**
		 * The stub group is added second when a lock launch exists and first otherwise, and the
		 * argument to awaitStart follows that position.
		 */
		public boolean awaitStubsReady() {
			if (isLocking) {
				return stubController.awaitStart(1);
			} else {
				return stubController.awaitStart(0);
			}
		}
		
		public void terminate() {
			stubController.terminate();
		}
	}
	
	/**
	 * Returns null for null or empty jobs instead of letting the constructor throw, so callers
	 * must check the result before use.
	 */
	public static RemoteStubController createRemoteStubController(JobExecutor jobExecutor, ILaunch lockingJob, Collection<ILaunch> jobs) {
		if (jobs == null || jobs.isEmpty()) {
			return null;
		}
		return new RemoteStubController(jobExecutor, lockingJob, jobs);
	}
}
