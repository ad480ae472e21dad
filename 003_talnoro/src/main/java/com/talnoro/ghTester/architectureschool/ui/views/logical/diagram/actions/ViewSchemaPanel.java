/*
 * Builds a panel holding an empty list inside a scroll pane, plus an empty panel, added with west
 * and centre constraints.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewSchemaPanel extends JPanel {

	public ViewSchemaPanel(final GHTesterWorkspace workspace, final List<String> schemas) {
		// All child components are created and added during construction.
		X_buildPanel();
	}

	private void X_buildPanel() {
		final JList fieldList = new JList();
		final JPanel schemaSourcePanel = new JPanel();

		add(new JScrollPane(fieldList), BorderLayout.WEST);
		add(schemaSourcePanel, BorderLayout.CENTER);
	}

}
