/*
 * One-shot flag: isApplicable is true on its first call only.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

public class Once {
	
	private boolean m_first = true;

	public boolean isApplicable() {
		if(m_first) {
			m_first = false;
			return true;
		}
		
		return false;
	}

}
