package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A panel for selecting a component from a component tree.
 */
public final class SelectComponentPanel extends JPanel {

   /**
    * Built disabled, so callers must call setEnabled(true) before the user can pick a node.
    */
   private final ComponentTree   m_tree;

   public SelectComponentPanel(IWorkbenchPage page, GHTesterWorkspace workspace, ComponentTreeModel model, ApplicationModelUIStateModel stateModel) {
      Project project = workspace.getProject(); 
      // The tree must exist before X_buildPanel, which reads its model root to choose between the
      // tree and the error panel.
      m_tree = X_buildTree(page, workspace, model, stateModel, project);
      X_buildPanel();

      GeneralGUIUtils.expandAllNodes(m_tree);
   }

   /**
    * @param errors The errors (and possibly warnings) resulting if null is returned. May be
    *           <code>null</code>.
    * @return The id of the selected component, or <code>null</code> if the selection is invalid.
    */
   public String getSelectedId(List<String> errors) {
      IStructuredSelection componentNodes = (IStructuredSelection)m_tree.getSelectionProvider().getSelection();
      if(X_validateSelection(componentNodes, errors)) {
         // Single-selection mode makes the first element the whole selection. X_validateSelection
         // has already checked it is a component node.
         return ((IComponentNode)componentNodes.getFirstElement()).getID();
      }

      return null;
   }

   /**
    * @param id The id of the node to select.
    * @param ensureVisible <code>true</code> to ensure the node is visible.
    */
   public void setSelectedNode(String id, boolean ensureVisible) {
      m_tree.setSelectedNode(id, ensureVisible);
   }

   /* (non-Javadoc)
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      m_tree.setEnabled(enabled);
   }

   private void X_buildPanel() {
      setLayout(new BorderLayout());
      // A null root means the filters left nothing to show. The tree is still kept, so the
      // selection methods keep working but always fail validation.
      if (m_tree.getModel().getRoot() != null) {
         add(new JScrollPane(m_tree), BorderLayout.CENTER);
      } else {
         // build a "no components defined" error panel
         JPanel errorPanel = new JPanel();
         errorPanel.setBorder(BorderFactory.createEtchedBorder());
         errorPanel.add(new JLabel(GHMessages.SelectComponentPanel_noComponent));
         add(errorPanel, BorderLayout.CENTER);
      }
   }
   
   /**
    * @param page The workbench page.
    * @param workspace The workspace.
    * @param model The underlying component tree model.
    * @param stateModel The UI state model.
    * @param project The active project.
    * @return The tree.
    */
   private ComponentTree X_buildTree(IWorkbenchPage page, GHTesterWorkspace workspace, ComponentTreeModel model, ApplicationModelUIStateModel stateModel, Project project) {
      List<String> leafTypes = Collections.singletonList("service_component_resource");
      WorkspaceTaskContext taskContext = workspace.getWorkspaceTaskContext();
      ComponentTree ret = new ComponentTree(page, taskContext, project, X_getTreeModel(model), stateModel, leafTypes, new ComponentTreeRenderer(project));
      ret.setEnabled(false);
      // Single selection is what allows getSelectedId to read only the first element.
      ret.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      return ret;
   }
   /**
    * @return The model for the component tree.
    */
   private ComponentTreeModel X_getTreeModel(ComponentTreeModel model) {
      // Each filter wraps the model built so far, so list order is nesting order. The result is
      // branchFilter(rootFilter(model)): the root filter is applied first, then branches below
      // components are dropped.
      List<FilterModel> filters = new ArrayList<FilterModel>();
      // restrict to the logical root and drop branches below components
      filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
      filters.add(FilterModelFactory.createBranchRemovingFilter(Collections.singleton("service_component_resource")));

      for(FilterModel fm : filters) {
         fm.setModel(model);
         model = fm;
      }

      return model;
   }

   
   /**
    * Validate the selection.
    * 
    * @param componentNodes The selected component nodes.
    * @param errors The errors.
    * @return <code>true</code> if the selection is valid.
    */
   private boolean X_validateSelection(IStructuredSelection componentNodes, List<String> errors) {
      // Only a non-empty selection whose node type is the component leaf type is valid. Folders
      // and other nodes are rejected.
      if (!componentNodes.isEmpty() && "service_component_resource".equals(((IComponentNode)componentNodes.getFirstElement()).getType())) {
         return true;
      }

      // A null errors list is allowed. The failure is then reported only through the false result.
      if (errors != null) {
         errors.add(GHMessages.SelectComponentPanel_pleaseSelectAComponent);
      }
      return false;
   }
}
