/*
 * Shows a component tree in a scrollable panel and tells completeness listeners each time the tree
 * selection changes, so they can ask again whether the selection is good enough to finish. The
 * constructor builds the tree from the helper's unfiltered model and wraps it in the helper's
 * filters. It then lays the tree out, restores any previous selection and only after that attaches
 * the selection listener. canComplete hands the last selected node to the helper's
 * isValidSelection, and vetoComplete never vetoes. The helper is needed first, because building,
 * layout and validation all call it.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.CompletenessContribution;
import com.talnoro.utils.genericGUI.CompletenessContributionListener;
import com.talnoro.utils.genericGUI.CompletenessListenerSupport;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TreeCompletableComponent extends JPanel implements CompletenessContribution {

	private final CompletenessListenerSupport		m_listenerSupport;
	private final TreeUIHelper			 			m_helper;
    private final ComponentTree						m_tree;
    private final GHTesterWorkspace        	 		m_workspace;
    private final IWorkbenchPage  	     	        m_workbenchPage;    

    /**
     * Supplies everything the component does not decide for itself. setLeafComponents is given a
     * new empty list, and whatever it adds becomes the tree's leaf types.
     */
    public interface TreeUIHelper {
		ComponentTreeModel getUnfilteredModel();
		List<FilterModel> getFilters();
		ApplicationModelUIStateModel getTreeStateModel();
		void setLeafComponents(Collection<String> componentMechanism);
		boolean isValidSelection(IComponentNode node);
		String getPreviousSelection();
    }
    
	public TreeCompletableComponent(Project project, IWorkbenchPage workbenchPage, GHTesterWorkspace workspace, TreeUIHelper helper) {
		// Rejected at once, because every later step of construction calls the helper.
		if (helper == null) {
			throw new IllegalArgumentException("Must construct this class with a TreeUIHelper");
		}
	    m_workbenchPage = workbenchPage;
		m_workspace = workspace;
	    m_helper = helper;
	    m_listenerSupport = new CompletenessListenerSupport();
	    // The tree must exist before layout and actions use m_tree. Listeners are attached last,
	    // so restoring the previous selection during layout fires no completeness notification.
	    m_tree = X_buildTree(project);
	    X_layoutComponents();
	    X_setActions();
	}

    public ComponentTree getTree() {
    	return m_tree;
    }
    
	private ComponentTree X_buildTree(Project project) {

		List<String> leafTypes = new ArrayList<String>();
		m_helper.setLeafComponents(leafTypes);

		ComponentTree tree = new ComponentTree(
				m_workbenchPage,
				m_workspace.getWorkspaceTaskContext(),
				project,
				m_helper.getUnfilteredModel(),
				m_helper.getTreeStateModel(),
				leafTypes,
				new ComponentTreeRenderer(project));

		// The tree is first built on the unfiltered model, and then its model is replaced by one
		// wrapped in the helper's filters.
		ComponentTreeModel wrapModels = ComponentTreeUtils.wrapModels(tree.getModel(), m_helper.getFilters());
		tree.setModel(wrapModels);
		
		return tree;
	}
   
	private void X_layoutComponents() {
	    setLayout(new BorderLayout());
	    add(new JScrollPane(m_tree));
	    
	    if(m_helper.getPreviousSelection() != null) {
	        m_tree.setSelectedNode(m_helper.getPreviousSelection(), true);
	    }
	}
	
	private void X_setActions() {
		m_tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Only notifies; listeners are expected to call canComplete to learn the new
				// state.
				m_listenerSupport.notifyListeners(TreeCompletableComponent.this);
			}
		});		
	}
	
	@Override
	public String vetoComplete() {
		return null;
	}
	
	@Override
	public void addCompleteableListener(CompletenessContributionListener l) {
		m_listenerSupport.addCompleteAbleListener(l);
	}
	
	@Override
	public void removeCompleteableListener(CompletenessContributionListener l) {
		m_listenerSupport.removeComplateableListener(l);
	}

	@Override
	public boolean canComplete() {
		// Returns null when nothing is selected, which makes canComplete false.
		IComponentNode node = (IComponentNode) m_tree.getLastSelectedPathComponent();
		if(node != null) {
			return m_helper.isValidSelection(node);
		}
		return false;
	}
	
	@Override
	public void dispose() {
		m_tree.dispose();
		m_listenerSupport.removeAllListeners();
	}

	@Override
	public void focusContribution() {
		m_tree.requestFocusInWindow();
	}
}
