/*
 * Edits an EnvironmentEditableResource through an environment panel that is built on the first
 * getComponent call and kept for later calls. Saving, disposal and switching to documentation go
 * to that panel once it exists, and changes to the panel's content mark the viewer dirty.
 */
package com.talnoro.ghTester.environment.editableresource;

import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.environment.ui.AbstractEnvironmentPanel;
import com.talnoro.ghTester.environment.ui.BaseEnvironmentPanel;
import com.talnoro.ghTester.environment.ui.EnvironmentPanel;
import com.talnoro.ghTester.environment.ui.EnvironmentPanelListener;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.api.PermissionCategory;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Viewer for Environment Definition editable resource
 */
public class EnvironmentEditor extends AbstractResourceViewer<EditableResource> {
	
	/**
	 * Null until getComponent first runs; doSave, dispose and switchToDocumentation check for null
	 * before using it.
	 */
	private AbstractEnvironmentPanel m_environmentPanel;

	/**
	 * Constructor for Environment Editor
	 */
	public EnvironmentEditor(final EditableResource resource) {	
		super(resource);
	}
	
	public AbstractEnvironmentPanel getEnvironmentPanel() {
		return m_environmentPanel;
	}

	@Override
	public void doSave() {
		if (m_environmentPanel != null) {
			m_environmentPanel.applyChanges();
		}
	}
	
	@Override
	public JComponent getComponent(Component parent) {
		JPanel mainPanel = new JPanel(new BorderLayout());
		if (m_environmentPanel == null) {
			boolean enabled=isPermittedToModify();
			// The resource must be an EnvironmentEditableResource, or this cast throws
			// ClassCastException.
			EnvironmentEditableResource resource = (EnvironmentEditableResource) getResource();
			Project project = resource.getProject();
			// The base environment, recognised by its localised name, gets a panel with no parent
			// environment or documentation panel; any other environment is given its parent
			// environment and a documentation panel.
			if (resource.getEnvironment().getName().equals(EnvironmentConstants.BASE_ENVIRONMENT_NAME)){
				m_environmentPanel=new BaseEnvironmentPanel(project, resource.getEnvironment());
			} else {
				m_environmentPanel = new EnvironmentPanel(project, resource.getEnvironment().getName(), resource.getParentEnvironment(), resource.getEnvironment(), DocumentationPanel.FACTORY.newInstance(this));
			}
			// Users without MODIFY permission for environments get a disabled panel.
			m_environmentPanel.getComponent().setEnabled(enabled);
			m_environmentPanel.addEnvironmentPanelListener(new EnvironmentPanelListener() {				
				@Override
				public void contentsChanged() {
					fireDirty();	
				}
			});
		}
		// Each call makes a new wrapper panel around the same environment panel component; Swing
		// removes a component from its old parent when it is added to another.
		mainPanel.add(m_environmentPanel.getComponent(), BorderLayout.CENTER);
		
		return mainPanel;
	}

	@Override
	public void dispose() {
		super.dispose();
		
		if (m_environmentPanel != null) {
			m_environmentPanel.dispose();
		}
	}

	public void switchToDocumentation() {
		if (m_environmentPanel != null) {
			m_environmentPanel.switchToDocumentationTab();
		}
	}

    private boolean isPermittedToModify(){
    return CurrentUser.getInstance().get().isPermitted(null, PermissionCategory.MODIFY, "com_talnoro_ghTester_permission_type_EnvironmentPermissionType_id");
}

}
