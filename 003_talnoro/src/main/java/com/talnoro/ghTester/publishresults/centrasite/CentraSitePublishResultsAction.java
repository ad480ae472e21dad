/*
 * Menu action that records, on the selected test suite in the component tree, which publishing
 * field its results go to, or clears that field when built as the "none" choice. The constructor
 * looks up governance selection information for the selected node and enables the action only when
 * one is found. runWithEvent lets the selection manager confirm or replace that selection. It then
 * stores the field and the operation schema ID on the suite and saves it through the application
 * model.
 */
package com.talnoro.ghTester.publishresults.centrasite;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceNodeSelectionManager;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceSelectionInformation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets the field that the selected test suite's results are published to.
 */
public class CentraSitePublishResultsAction extends Action {
	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.PublishResultsToFieldAction";

	private final boolean m_isNone;
	private final String m_fieldName;
	
	private final ComponentTree m_tree;
	/**
	 * Found by the constructor and replaced by each runWithEvent call; when it is null in the
	 * constructor, because the tree, its selection or the manager's answer is missing, the action
	 * stays disabled.
	 */
	private GovernanceSelectionInformation m_currentSelection = null;	

	public CentraSitePublishResultsAction(ComponentTree tree, String fieldName, boolean isNone) {
		
		this.m_fieldName = fieldName;
		this.m_isNone = isNone;
		this.m_tree = tree;

		setId(ID);
		setText(m_fieldName);
		setToolTipText(GHMessages.CentraSitePublishResultsAction_publishSuiteResult + m_fieldName);

		boolean enabled = false;
		if (tree != null && tree.getSelectionPath() != null) {
			IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();
			m_currentSelection = new GovernanceNodeSelectionManager(tree.getProject(),tree, null, "test_suite_resource").getSelectionInfo(selectedNode);
			if (m_currentSelection != null) {
				enabled = true;				
			}
		}
		setEnabled(enabled);
	}

	@Override
	public void run() {
	}
	
	@Override
	public void runWithEvent(ActionEvent e) {
		try{
			m_tree.setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR) );
			// The manager gets the previous selection and whether a real field is being set (false
			// for the none choice); its result replaces the stored selection even when it is null.
			m_currentSelection = new GovernanceNodeSelectionManager(m_tree.getProject(), m_tree, "test_suite_resource").chooseSelectionInfo(m_currentSelection, !m_isNone); 
			
			// Saving goes ahead only with both a registry resource and a schema, because the
			// schema's ID is written to the suite; otherwise nothing changes and no message is
			// shown.
			if (m_currentSelection != null && m_currentSelection.getGovRegistryResource() != null && m_currentSelection.getSchema() != null) {
				try {
					TestSuiteResource result = (TestSuiteResource)m_currentSelection.getResource();
					// The none choice stores null, clearing any field set before.
					result.setPublishResultsField(m_isNone ? null :  m_fieldName);
					result.setWSDLOperationSchemaID(m_currentSelection.getSchema().getID());
	
					IApplicationModel model = m_tree.getApplicationModel();
					model.saveEditableResource(result.getID(), result);
					m_tree.invalidate();
					m_tree.repaint();
				}
				catch (Exception ex) {
					// Any failure while casting, updating or saving the suite is both logged and
					// shown to the user with the field name.
					Logger.getLogger(CentraSitePublishResultsAction.class.getName()).log(Level.SEVERE, "Unable to publish suite results to " + m_fieldName, ex);
					GeneralGUIUtils.showError("Unable to publish suite results to " + m_fieldName + ":\n\n" + ex.getMessage(), m_tree);
				}
			} 
		} finally {
			// Runs even when the selection manager throws, so the wait cursor set above never
			// stays on.
			m_tree.setCursor(Cursor.getDefaultCursor());
		}
	}
}
