/*
 * Wraps a DBTestDataSetDefinition in a resource viewer whose single DBTestDataSetPanel is created
 * on the first getComponent call and reused after that.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

import java.awt.Component;

import javax.swing.JComponent;

public class DBTestDataSetEditor extends AbstractResourceViewer<DBTestDataSetDefinition> {


	public DBTestDataSetEditor(DBTestDataSetDefinition def) {
		super(def);
	}

	private DBTestDataSetPanel m_editorPanel;

	@Override
	public void doSave() {
		// Saving before any component was requested does nothing, as no panel exists yet.
		if (m_editorPanel != null) {
			m_editorPanel.applyChanges();
		}
	}

	@Override
	public JComponent getComponent(Component parent) {
		// The panel gets the definition's project and properties plus the tree and UI state models
		// adapted from the viewer input.
		if (m_editorPanel == null) {
			m_editorPanel = new DBTestDataSetPanel(
					getDefinition().getProject(),
					(ComponentTreeModel)getInput().getAdapter(ComponentTreeModel.class),
					(ApplicationModelUIStateModel)getInput().getAdapter(ApplicationModelUIStateModel.class),
					this, getDefinition().getProperties(), parent);
		}

		return m_editorPanel;
	}
	
	@Override
    public void dispose() {
	    // The panel's data source panel is closed before the base viewer is disposed.
	    if (m_editorPanel != null) {
	        m_editorPanel.closeDataSourcePanel();
	    }
	    super.dispose();
	}

	private DBTestDataSetDefinition getDefinition() {
	    return getResource();
	}
}
