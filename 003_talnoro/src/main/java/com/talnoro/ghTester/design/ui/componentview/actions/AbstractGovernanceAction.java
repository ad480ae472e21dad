package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceNodeSelectionManager;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceNodeStateProvider;
import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceSelectionInformation;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides the general support for invoking various
 * governance registry operations for example publishing, linking
 * and discovering of services. 
 *
 */
public abstract class AbstractGovernanceAction extends Action {

    /**
     * The ghTester project
     */
    private final Project m_project;

    /**
     * The tree that this action is associated with
     */
    private final ComponentTree m_tree;
    
    private final GovernanceNodeStateProvider m_stateProvider;
    private final String m_templateType;
    private final boolean m_requiresWSDLChoice;
    
    /**
     * The current selection information for this action.
     */
    private GovernanceSelectionInformation m_currentSelection = null;
    
    /**
     * This is where we store an arbitrary resource for publishing. This holds
     * a copy of the resource so that if the global selection is changed
     * it won't effect the function of this class.
     */
    private EditableResource m_arbitraryResource = null;
    private IComponentNode m_selectedNode;

    public AbstractGovernanceAction(Project project, ComponentTree tree, String resourceTemplateType, String id, String text, String tooltip, String icon, boolean requiresWSDLChoice, GovernanceNodeStateProvider stateProvider) {
        m_tree = tree;
        m_project = project;
        m_templateType = resourceTemplateType;
        m_stateProvider = stateProvider;
        m_requiresWSDLChoice = requiresWSDLChoice;
        
        setId(id);
        setText(text);
        setToolTipText(tooltip);
        if (icon != null) {
            setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(icon).getImage()));
        }

        // The enabled state is worked out once, here, from the tree selection at construction
        // time. Without a tree or a selected node the action stays disabled.
        if (m_tree != null && m_tree.getSelectionPath() != null) {
            m_selectedNode = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();
            m_arbitraryResource = null;
            // A null result means the selected node gave no governance selection. The code then
            // falls back to the editable resource whose ID matches the node.
            m_currentSelection = new GovernanceNodeSelectionManager(m_project, m_tree, m_stateProvider, resourceTemplateType).getSelectionInfo(m_selectedNode);
            boolean enabled = m_currentSelection != null;
            if (!enabled) {
                m_arbitraryResource = m_project.getApplicationModel().getEditableResource(m_selectedNode.getID());
                if (m_arbitraryResource != null) {
                    // m_currentSelection is null at this point, so getSelectedNode() returns the
                    // node captured above. The provider is told the resource is arbitrary.
                    enabled = m_stateProvider.isEnabled(project, getSelectedNode(), m_arbitraryResource, true);
                }
            }
            setEnabled(enabled);
        } else {
            setEnabled(false);
        }
    }
    
	/**
	 * Uses the tree unconditionally. The constructor leaves the action disabled when there is no
	 * tree. The wait cursor is reset in the finally block, so an exception from either doAction
	 * does not leave it showing.
	 */
	public void runWithEvent(ActionEvent e) {
		try {
			m_tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// This may replace the stored selection. All protected accessors report the replaced
			// value afterwards, including inside doAction.
			m_currentSelection = new GovernanceNodeSelectionManager(m_project, m_tree, m_templateType).chooseSelectionInfo(m_currentSelection, m_requiresWSDLChoice);

			// An incomplete selection falls back to the arbitrary resource. If there is none,
			// nothing runs and the only trace is a FINE log entry.
			if (m_currentSelection == null || m_currentSelection.getGovRegistryResource() == null || m_currentSelection.getSchema() == null) {
				if (m_arbitraryResource != null) {
					doAction(m_arbitraryResource);
				} else {
					Logger.getLogger(AbstractGovernanceAction.class.getName()).log(Level.FINE, "Failed to run the governance operation. the governance registry resource and/or the schema was null.");
				}
			} else {
				doAction(m_currentSelection.getSchema(), m_currentSelection.getGovRegistryResource().createManager());
			}
		} finally {
			m_tree.setCursor(Cursor.getDefaultCursor());
		}
	}
    
    /**
     * Left empty so that the work happens only through runWithEvent.
     */
    @Override
    public void run() {
    	//prevent from being invoked directly
    }
    
    /**
     * Return the arbitrary resource onto which this action has been
     * executed. 
     * @return Returns the arbitrary resource.
     */
    public EditableResource getArbitraryResource() {
      return m_arbitraryResource;
    }
    
    /**
     * @return Returns the project.
     */
    protected Project getProject() {
        return m_project;
    }

    /**
     * @return Returns the tree.
     */
    protected ComponentTree getTree() {
        return m_tree;
    }

    protected IComponentNode getOperationNode() {
        return m_currentSelection == null? null : m_currentSelection.getOperationNode();
    }

    protected EditableResource getEditableResource() {
        return m_currentSelection == null? null : m_currentSelection.getResource();
    }

    protected Recordable getOperationDefinition() {
        return m_currentSelection == null? null: m_currentSelection.getOperation();
    }
    
    protected IComponentNode getSelectedNode() {
        // Unlike the other accessors, this falls back to the node captured at construction instead
        // of returning null.
        return m_currentSelection == null? m_selectedNode : m_currentSelection.getNode();
    }
    
    protected WSDLSchemaSource getSchema() {
        return m_currentSelection == null? null : m_currentSelection.getSchema();
    }
    
    /**
     * Do whatever action is required. This behaves very much like a 
     * <code>run()</code> method would in many respects.
     * <br>
     * This method should use the various protected accessor methods 
     * to perform its action.
     * 
     * @param schema Scheme for this action.
     * @param mgr The governance registry manager. 
     */
    protected abstract void doAction(WSDLSchemaSource schema, IGovernanceRegistryResourceManager mgr);
    
    /**
     * Do whatever action is required with an arbitrary resource.
     * This behaves very much like a <code>run()</code> method would
     * in many respects.
     * <br>
     * This method should use the various protected accessor methods 
     * to perform its action.
     * @param resource to operate on. 
     */
    protected abstract void doAction(EditableResource resource);
}
