/*
 * A request with a type, name and description that can be applied to a workspace and can supply
 * its own Swing component.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JComponent;

public interface ConfigurationRequest {

	String getType();
	String getName();
	String getDescription();
	void apply(GHTesterWorkspace workspace);
	JComponent getComponent(GHTesterWorkspace workspace);

}
