/*
 * Identifies a script or an action map by project, test case and script names. It also holds
 * project and test case descriptions and a component type that defaults to Script. getFullName
 * joins the names into a backslash path whose shape depends on the type. saveState and
 * restoreState store the six values as string entries of a Config.
 */
package com.talnoro.ghTester.resources.testdrive;

import com.talnoro.config.Config;

public class ScriptIdentifier {
    
    private static final String PROJ_NAME = "projname";
    private static final String PROJ_DESC = "projdesc";
    private static final String TESTCASE_NAME = "tcname";
    private static final String TESTCASE_DESC = "tcdesc";
    private static final String SCRIPT_NAME = "scriptname";
    private static final String TYPE = "type";
    
	/**
	 * The full name of an ActionMap leaves out the test case.
	 */
	public enum ComponentType {
		Script,
		ActionMap
	}
		
	// component attributes
	private String                    m_projectName;
	private String                    m_projectDescription;
	private String                    m_testcaseName;
	private String                    m_testcaseDescription;
	private String                    m_scriptName;
	private ComponentType             m_type = ComponentType.Script;
	
	
	public ScriptIdentifier() {
		// do nothing here.
	}
	
	/**
	 * The type must not be null, because getFullName switches on it and saveState calls toString
	 * on it.
	 */
	public ScriptIdentifier(final ComponentType type, final String projectName, final String projectDescription, final String testcaseName, final String testcaseDescription, final String name) {
		m_type               = type;
		m_projectName		 = projectName;
        m_projectDescription = projectDescription;
        m_testcaseName   	 = testcaseName;
        m_testcaseDescription= testcaseDescription;
        m_scriptName         = name;
	}
	
    /**
     * Strings are immutable, so copying the references yields an independent identifier.
     */
    public ScriptIdentifier deepClone() {
        return new ScriptIdentifier(m_type, getProjectName(), getProjectDescription(), getTestcaseName(), getTestcaseDescription(), getScriptName());
    }
    
	public String getProjectName() {
		return m_projectName;
	}

	public void setProjectName(final String name) {
		m_projectName = name;
	}
	
	public String getTestcaseName() {
		return m_testcaseName;
	}

	public void setTestcaseName(final String caseName) {
		m_testcaseName = caseName;
	}
	
	public String getScriptName() {
		return m_scriptName;
	}

	public void setScriptName(final String name) {
		m_scriptName = name;
	}
	
	public String getProjectDescription() {
		return m_projectDescription;
	}


	public void setProjectDescription(final String projectDescription) {
		this.m_projectDescription = projectDescription;
	}


	public String getTestcaseDescription() {
		return m_testcaseDescription;
	}


	public void setTestcaseDescription(final String testcaseDescription) {
		this.m_testcaseDescription = testcaseDescription;
	}


	public ComponentType getType() {
		return m_type;
	}

	public void setType(final ComponentType m_type) {
		this.m_type = m_type;
	}
	
    /**
     * With project P, test case T and script S, a Script gives "P\T\S" and an ActionMap gives
     * "P\S"; a null part prints as "null".
     */
    public String getFullName() {
        switch (m_type) {
        case ActionMap:
            return String.format("%s\\%s", m_projectName, m_scriptName);
        default:
            return String.format("%s\\%s\\%s", m_projectName, m_testcaseName, m_scriptName);
        }
       
    }

	public Config saveState(final Config config) {
		final Config c = config.createNew();
		
		c.set(PROJ_NAME, m_projectName);
		c.set(PROJ_DESC, m_projectDescription);
		c.set(TESTCASE_NAME, m_testcaseName);
		c.set(TESTCASE_DESC, m_testcaseDescription);
		c.set(SCRIPT_NAME, m_scriptName);
		// The enum constant's name is stored, which is the form valueOf expects on restore.
		c.set(TYPE, m_type.toString());

		return c;
	}

	public void restoreState(final Config config) {
		if (config == null) {
			return;
		}
		
		m_projectName		 = config.getString(PROJ_NAME);
		m_projectDescription = config.getString(PROJ_DESC);
		m_testcaseName   	 = config.getString(TESTCASE_NAME);
		m_testcaseDescription= config.getString(TESTCASE_DESC);
		m_scriptName         = config.getString(SCRIPT_NAME);
		
		// valueOf throws a RuntimeException for a missing (null) or unknown name, so any such
		// entry falls back to Script.
		try {
		    m_type           = ComponentType.valueOf(config.getString(TYPE));
		} catch (final RuntimeException e) {
		    m_type           = ComponentType.Script;
		}
	}

}
