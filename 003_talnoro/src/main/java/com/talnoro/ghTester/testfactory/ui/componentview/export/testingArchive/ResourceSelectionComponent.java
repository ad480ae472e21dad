/*
 * Builds the wizard step where the user picks a resource in a filtered component tree. A
 * ResourceSelector is created over the given project and tree model, filtered on the two
 * exportable resource types, fully expanded, and preselected with the given path. Its toolbar and
 * tree are laid out in a panel, and selectionValid checks the current tree selection through
 * ExportTestingArchiveUtils.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

class ResourceSelectionComponent {
    
    private final Project m_project;
    private final ComponentTreeModel m_treeModel;
    private final TreePath m_treePath;
    private final JComponent m_component;
    
    private final ResourceSelector m_resourceSelector;
    
    ResourceSelectionComponent(Project project, ComponentTreeModel treeModel, TreePath treePath) {
        // The panel is created before the selector because the selector builder takes it as its
        // parent component.
        m_component = new JPanel();
        
        m_project = project;
        m_treeModel = treeModel;
        m_treePath = treePath;
        // The project, model and path fields must be assigned first, because
        // X_buildResourceSelector reads them.
        m_resourceSelector = X_buildResourceSelector();
        
        X_build();
    }
    
    Component getComponent() {
        return m_component;
    }
    
    /**
     * True only when the tree has exactly one selected node of an exportable type.
     */
    boolean selectionValid() {
        return ExportTestingArchiveUtils.canExportSelection(m_resourceSelector.getTree());
    }
    
    ComponentTree getComponentTree() {
        return m_resourceSelector.getTree();
    }
    
    private void X_build() {
        final double gap = 5.0;

        // Single column between gaps; the toolbar takes its preferred height and the scrolled tree
        // fills the rest.
        JPanel inner = new JPanel(new TableLayout(new double[][] {
                { gap, TableLayout.FILL, gap }, { gap, TableLayout.PREFERRED, gap, TableLayout.FILL, gap } }));

        inner.add(m_resourceSelector.getToolbar(), "1,1");
        inner.add(new JScrollPane(m_resourceSelector.getTree()), "1,3");
        
        m_component.setLayout(new BorderLayout());
        m_component.add(inner, BorderLayout.CENTER);
        
        // Called after the layout is built, so the finder panel is attached to the finished
        // container.
        m_resourceSelector.setFinderPanelParent(m_component);
    }
    
    private ResourceSelector X_buildResourceSelector() {
        ResourceSelector.Builder b = new ResourceSelector.Builder(m_component, m_project, m_treeModel);
        
        b.filters(X_createComponentFilters());
        
        ResourceSelector selector = b.build();
        
        ComponentTree tree = selector.getTree();
        // All nodes are expanded before the selection is set, so the preselected path is visible.
        GeneralGUIUtils.expandAllNodes(tree);
        tree.setSelectionPath(m_treePath);
        
        
        return selector;
    }
    
    private List<FilterModel> X_createComponentFilters() {
        final List<FilterModel> filters = new ArrayList<FilterModel>();
        
        // Uses the same two type names as ExportTestingArchiveConstants.SUPPORTED_TYPES.
        filters.add(FilterModelFactory.createBranchRemovingFilter(new HashSet<String>(Arrays.asList("test_suite_resource", "performance_test_resource")))); //$NON-NLS-1$ //$NON-NLS-2$
        
        return filters;
    }
    
}
