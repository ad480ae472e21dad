package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

/**
 * A system variable holding the name of the scenario containing the
 * resource that initiated the run.
 * 
 */
public class ScenarioNameVariable extends SystemVariable {
	/** The id of the variable. */
	public static final String ID = "SUITE/SCENARIO/NAME"; //$NON-NLS-1$
	
	/** The name of the scenario containing the executing subcomponent. */
	private String m_scenarioName = ""; //$NON-NLS-1$
	
	/**
	 * Create a new instance.
	 */
	public ScenarioNameVariable() {
		// getValue returns "" until setScenarioName is called.
		super(ID, GHMessages.ScenarioNameVariable_nameOfScenarioContaining);
	}
	
	/**
	 * @see com.talnoro.tags.system.SystemVariable#getValue()
	 */
	@Override
	public String getValue() {
		return m_scenarioName;
	}
	
	/**
	 * Set the name of the scenario.
	 * 
	 * @param scenarioName The name of the scenario containing the executing subcomponent.
	 */
	public void setScenarioName(String scenarioName) {
		// The value is stored unchecked, so getValue returns exactly what was passed, including
		// null.
		m_scenarioName = scenarioName;
	}
}
