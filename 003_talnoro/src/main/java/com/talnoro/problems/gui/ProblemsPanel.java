/*
 * A scrollable problems list, optionally framed by a titled border around the whole panel.
 */
package com.talnoro.problems.gui;

import javax.swing.BorderFactory;

/** A problems list, titled or not. */
public class ProblemsPanel extends AbstractProblemsPanel {

	private static final long serialVersionUID = 1L;

	public ProblemsPanel() {
		buildPanel();
	}

	public ProblemsPanel(final String title) {
		buildPanel();
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
