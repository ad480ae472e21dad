/*
 * Builds a panel holding an empty list inside a scroll pane and a second, empty panel, added with
 * west and center border constraints.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.actions;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewSchemaPanel extends JPanel{

	public ViewSchemaPanel(GHTesterWorkspace workspace, List<String> schemas ){
		X_buildPanel();
	}
	
	private void X_buildPanel() {
		
		JList schemaList = new JList();

		JPanel schemaSourcePanel = new JPanel();
		
		add( new JScrollPane( schemaList ), BorderLayout.WEST );
		add( schemaSourcePanel, BorderLayout.CENTER );
	}
}
