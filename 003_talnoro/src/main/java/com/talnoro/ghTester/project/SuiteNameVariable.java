package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

/**
 * A system variable holding the name of the suite containing the
 * resource that initiated the run.
 * 
 */
public class SuiteNameVariable extends SystemVariable {
	/** The id of the variable. */
	public static final String ID = "SUITE/NAME"; //$NON-NLS-1$
	
	/** The name of the suite containing the executing subcomponent. */
	private String m_suiteName = ""; //$NON-NLS-1$
	
	/**
	 * Create a new instance.
	 */
	public SuiteNameVariable() {
		// getValue returns "" until setSuiteName is called.
		super(ID, GHMessages.SuiteNameVariable_nameOfTheSuite);
	}
	
	/**
	 * @see com.talnoro.tags.system.SystemVariable#getValue()
	 */
	@Override
	public String getValue() {
		return m_suiteName;
	}
	
	/**
	 * Set the name of the suite.
	 * 
	 * @param suiteName The name of the suite containing the executing subcomponent.
	 */
	public void setSuiteName(String suiteName) {
		// The value is stored unchecked, so getValue returns exactly what was passed, including
		// null.
		m_suiteName = suiteName;
	}
}
