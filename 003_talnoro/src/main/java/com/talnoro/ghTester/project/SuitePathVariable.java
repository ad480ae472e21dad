/*
 * Holds the suite's path as the system variable SUITE/PATH; the value is whatever setSuitePath
 * last stored, and it starts as an empty string rather than null.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

public class SuitePathVariable extends SystemVariable {
	public static final String ID = "SUITE/PATH";
	
	private String m_suitePath = "";

	public SuitePathVariable() {
		super(ID, GHMessages.SuitePathVariable_fullPathOfTheSuite);
	}

	@Override
	public String getValue() {
		return m_suitePath;
	}
	
	public void setSuitePath(String suiteName) {
		m_suitePath = suiteName;
	}
}
