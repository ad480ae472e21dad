/*
 * Holds per-scenario run state on top of the shared execution context: the job execution manager,
 * a start time in nanoseconds, the local-test flag, the chosen environment with its id, and
 * environment task contexts looked up by id. close empties the task-context map before the
 * inherited close runs.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.testsuite.JobExecutionManager;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskContext;

import java.util.HashMap;
import java.util.Map;

/** 
 *	Execution context for a scenario, holding its environment, execution 
 *	manager and the environment task contexts keyed by task id.
 */
public class ScenarioContext extends ExecutionContext {

	private JobExecutionManager m_manager;
	private long m_nanoStart;
	/**
	 * Defaults to true, so local tests run unless setRunLocalTests(false) is called.
	 */
	private boolean m_runLocalTests = true;
	private Environment m_environment;
	private String m_environmentID;
	/**
	 * Backed by a HashMap: an unknown id makes get return null, and storing under an existing id
	 * replaces the earlier context.
	 */
	private final Map<String, EnvironmentTaskContext> environmentTaskContexts = new HashMap<>();
	
	public ScenarioContext(ExecutionContext parent, CompileContext compileContext) {
		super(LogType.Scenario, "Scenario", parent, compileContext );
	}
	
	public JobExecutionManager getExecutionManager() {
		return m_manager;
	}
	
	public void setExecutionManager (JobExecutionManager manager) {
		m_manager = manager;
	}
	
	public Environment getEnvironment() {
		return m_environment;
	}
	
	public String getEnvironmentID() {
		return m_environmentID;
	}

	/**
	 * The id and the environment are set in one call, so getEnvironmentID and getEnvironment
	 * always come from the same call.
	 */
	public void setEnvironment(String environmentID, Environment environment) {
		m_environmentID = environmentID;
		m_environment = environment;
	}
	
	public void setStartNanoTime(long nano) {
		m_nanoStart = nano;
	}
	
	public long getStartNanoTime() {
		return m_nanoStart;
	}
	
	public void setRunLocalTests (boolean runLocalTests) {
		this.m_runLocalTests = runLocalTests;
	}
	
	public boolean isRunLocalTests() {
		return m_runLocalTests;
	}

	public EnvironmentTaskContext getEnvironmentTaskContext(final String etId) {
		return environmentTaskContexts.get(etId);
	}
	
	public void setEnvironmentTaskContext(final String etId, final EnvironmentTaskContext eContext) {
		environmentTaskContexts.put(etId, eContext);
	}
	
	@Override
	public void close() {
		// Task contexts are released first; after close, getEnvironmentTaskContext returns null
		// for every id.
		environmentTaskContexts.clear();
		super.close();
	}
}
