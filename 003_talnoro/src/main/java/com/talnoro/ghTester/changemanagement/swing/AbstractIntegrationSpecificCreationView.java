/*
 * Base Swing panel for an integration's creation form: create reports whether creation succeeded,
 * and Create is enabled unless a subclass says otherwise.
 */
package com.talnoro.ghTester.changemanagement.swing;

import javax.swing.JPanel;

public abstract class AbstractIntegrationSpecificCreationView extends JPanel {

	public abstract boolean create();

	public boolean isCreateEnabled() {
		return true;
	}
}
