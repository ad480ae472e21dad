package com.talnoro.ghTester.qualitymanagement.swing;

import javax.swing.JPanel;

/**
 * Allows a provider to present a set of details that are then applied into a
 * visual construction with other details about the QMIntegration.
 *
 */
public interface QMIntegrationDetailsView {

	/**
	 * Constructs (if necessary) the components needed to present and edit
	 * details about a configuration for a {@link QMIntegration} concrete type.
	 * 
	 * @return an instance of {@link JPanel} that can be inserted into the
	 *         configuration dialog panel for the {@link QMIntegration}.
	 */
	JPanel getDetailsPanel();

}
