/*
 * Replaces the test selected in a component tree with a stub built from the test's saved state.
 * runWithEvent reads the first selected node and loads its test. It copies the test into a new
 * stub, adds the stub beside the test and removes the test. Then it selects the stub. Any step
 * that finds nothing ends the action without changing the model.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ConvertToStubAction extends Action {
	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.converttostub";

	private final ComponentTree m_tree;

	public ConvertToStubAction(ComponentTree tree) {
		super();
		m_tree = tree;

		setId(ID);
		setText(GHMessages.ConvertToStubAction_convertToStub);
		setToolTipText(GHMessages.ConvertToStubAction_convertATest);
		
		final ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("stub_resource")); //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

		setEnabled(true);
	}
	
	@Override
	public void run() {
		runWithEvent(null);
	}
	
	@Override
	public void runWithEvent(ActionEvent event) {
		IApplicationModel model = m_tree.getApplicationModel();
		IApplicationItem testItem = null;
		// Only the first element of the selection is used; with several nodes selected, the rest
		// are ignored.
		IComponentNode node = (IComponentNode) ((IStructuredSelection) m_tree.getSelectionProvider().getSelection()).getFirstElement();
		if (node != null) {
			testItem = model.getItem(node.getID());
		}
		
		if (testItem != null) {
			TestDefinition test = X_getTest(testItem);
			if (test != null) {
				StubDefinition stub = X_generateStub(test);
				IApplicationItem stubItem = X_updateModel(model, testItem, test, stub); 
				X_updateUI(stubItem);
			}
		}
	}

	private TestDefinition X_getTest(IApplicationItem testItem) {
		// Items of any other type give null, and runWithEvent then stops without touching the
		// model.
		if (!testItem.getType().equals( "test_resource") ) { //$NON-NLS-1$
			return null;
		}
		else {
			EditableResource ret;
			
			ret = m_tree.getApplicationModel().getEditableResource(testItem.getID());
				
			return (TestDefinition) ret;
		}
	}

	private StubDefinition X_generateStub(TestDefinition test) {
		// The new stub gets its own ID here. Restoring the test's state may replace that ID, so it
		// is kept and set back afterwards; otherwise the stub could carry the test's ID.
		StubDefinition stub = new StubDefinition(m_tree.getProject());
        Config c = new SimpleXMLConfig();
        String id = stub.getID();
        test.saveState(c);
        stub.restoreState(c, ResourceDeserialisationContext.createDefaultContext());
        stub.setID(id);
        return stub;
	}

	private IApplicationItem X_updateModel(IApplicationModel model, IApplicationItem testItem, TestDefinition test, StubDefinition stub) {
		IApplicationItem stubItem = null;
		try {
			// The stub is added under the test's parent, with the test's name, before the test is
			// removed. If addItem throws, removeItem is skipped and the test stays.
			stubItem = model.addItem(testItem.getParent().getID(), testItem.getName(), stub);
			model.removeItem(test.getID());
		} 
		catch (ApplicationModelException e) {
			// The exception is only logged; if addItem failed, the caller receives null.
			Logger.getLogger(ConvertToStubAction.class.getName()).log(Level.WARNING, null, e);
		}
		
		return stubItem;
	}

	private void X_updateUI(IApplicationItem stubItem) {
		m_tree.setSelectedNode(stubItem.getID(), false);
	}
}
