/*
 * Publishes a stub through the governance action base class. The base class calls the registry
 * overload of doAction when a registry resource and schema were chosen, and the resource overload
 * when only an editable resource was found for the selected node. The state provider given to the
 * base constructor decides whether the action is enabled. A confirm dialog then chooses between
 * publishing through the registry manager and publishing the selected resource without it.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceNodeStateProvider;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;

import java.awt.Window;
import java.util.zip.ZipEntry;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This action allows GHTester to publish stubs to a repository.
 *
 */
@SuppressWarnings("unused")
public class GovernanceStubPublisherAction extends AbstractGovernanceAction {
    
    ZipEntry ze;
	
  private final static String ID = "com.talnoro.ghTester.design.ui.componentview.actions.GovernanceStubPublisherAction"; //$NON-NLS-1$
  private final static String TEXT =  GHMessages.GovernanceStubPublisherAction_publish;
  private final static String TOOLTIP =  GHMessages.GovernanceStubPublisherAction_exportTheSelectedStub;

  public GovernanceStubPublisherAction (final Project project, final ComponentTree tree) {
    // The template type "stub_resource" selects registry resources, no icon is set, and true asks
    // for a WSDL choice when the action runs.
    super(project, tree, "stub_resource", ID, TEXT, TOOLTIP, null, true, new GovernanceNodeStateProvider() {
      /**
       * Stubs are enabled if we are arbitrary or if it is a stub selected in the Stub tree
       */
      @Override
      public boolean isEnabled(Project project, IComponentNode selectedNode, EditableResource editableResource, boolean isArbitrary) {
        // An arbitrary resource always enables the action; otherwise the resource must be a
        // non-null StubDefinition.
        if (!isArbitrary) {
          if (editableResource == null || !(editableResource instanceof StubDefinition)) {
            return false;
          }
        }
        return true;
      }
    });
    setGuideAccessibleName("governancepublish"); //$NON-NLS-1$
  }
  
  protected void doAction(WSDLSchemaSource schema, IGovernanceRegistryResourceManager mgr) {
    Window parent = SwingUtilities.getWindowAncestor(getTree());
        
    int selection = JOptionPane.showConfirmDialog(getTree(),
    		                                      GHMessages.GovernanceStubPublisherAction_wouldYouLikeTo,
                                                  GHMessages.GovernanceStubPublisherAction_publishStub,
    		                                      JOptionPane.YES_NO_CANCEL_OPTION);
    // Cancel, or closing the dialog, matches no case, so nothing is published.
    switch (selection) {
      case JOptionPane.YES_OPTION:
        // Yes publishes through the registry manager, passing the operation definition, the
        // resource ID and the schema's registry service key.
        GovernanceUtils.publishStub(parent, mgr, getProject(), (AbstractTestableDefinition) getOperationDefinition(), getEditableResource().getID(), getSchema().getRegistryServiceKey());
        break;
      case JOptionPane.NO_OPTION:
        // No publishes the selected node's resource without the registry manager.
        GovernanceUtils.publishStub(SwingUtilities.getWindowAncestor(getTree()), getProject(), getSelectedNode(), getEditableResource());
        break;
    }
  }

  protected void doAction(EditableResource resource) {
    GovernanceUtils.publishStub(SwingUtilities.getWindowAncestor(getTree()), getProject(), getSelectedNode(), resource);
  }

}
