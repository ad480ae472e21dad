/*
 * Callback that ProbeDefinition's setters invoke, passing the changed definition.
 */
package com.talnoro.ghTester.performance;

public interface ProbeDataListener {
	
	public void dataChanged(ProbeDefinition p_definition);
	
}
