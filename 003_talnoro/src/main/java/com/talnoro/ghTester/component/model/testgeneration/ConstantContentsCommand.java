/*
 * Holds one user-editable string and returns it for every cycle, reporting a single content and
 * the fixed label "Constant".
 */
package com.talnoro.ghTester.component.model.testgeneration;

public class ConstantContentsCommand implements IContentsCommand {
	
	// simple contents displayer
	private String m_constant;
	
	public ConstantContentsCommand(final String constantValue) {
		m_constant = constantValue;
	}
	
	@Override
	public Object generateContents(int cycleCount) {
		return m_constant;
	}

	@Override
	public int getContentsCount() {
		return 1;
	}

	@Override
	public int compareTo(IContentsCommand o) {
		return getDisplayName().compareTo(o.getDisplayName());
	}
	
	@Override
	public String getDisplayName() {
		return "Constant";
	}
	
	@Override
	public String getValue() {
		return m_constant;
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void setValue(final String value) {
		// Replaces the value that later generateContents calls return.
		m_constant = value;
	}
	
	@Override
	public String getDisplayDescription(int cycleCount) {
		return "const";
	}
}
