/*
 * Editor for a DatabaseDataSourceDefinition that hosts one DBTestDataSetPanel. The panel is
 * created lazily on the first getComponent call; saving applies the panel's changes, and disposal
 * closes its data source panel before the base viewer is disposed.
 */
package com.talnoro.ghTester.datasource.database;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

import java.awt.Component;

import javax.swing.JComponent;

public class DBTestDataSetEditor extends AbstractResourceViewer<DatabaseDataSourceDefinition> {

	private DBTestDataSetPanel m_editorPanel;
	
	
	public DBTestDataSetEditor(DatabaseDataSourceDefinition def) {
		super(def);
	}
	
	@Override
	public void doSave() {
		// Saving before the component has been requested does nothing, because no panel exists
		// yet.
		if (m_editorPanel != null) {
			m_editorPanel.applyChanges();
		}
	}

	@Override
	public JComponent getComponent(Component parent) {
		// The panel is built once, with the first parent passed in; later calls return the same
		// panel whatever parent they pass.
		if (m_editorPanel == null) {
			m_editorPanel =  new DBTestDataSetPanel(X_getDefinition().getProject(), getInput().getAdapter(ComponentTreeModel.class), getInput().getAdapter(ApplicationModelUIStateModel.class), this,  X_getDefinition().getProperties(), parent);	
		}

		return m_editorPanel;
	}

	@Override
	public void dispose() {
		
		if(m_editorPanel != null) {
			// The data source panel is closed before the base class disposes the viewer.
			m_editorPanel.closeDataSourcePanel();
		}
		super.dispose();
	}

	private DatabaseDataSourceDefinition X_getDefinition() {
		return getResource();
	}

}
