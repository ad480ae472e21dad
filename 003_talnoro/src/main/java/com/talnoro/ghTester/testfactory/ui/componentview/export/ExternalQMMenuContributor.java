/*
 * Adds the external quality-management export entry when the current project has integration
 * providers and the selection holds a test or test suite resource. The project is taken from the
 * active workbench page's input, adapted to the tester workspace. It is resolved eagerly in the
 * constructor and again lazily in willFill while still null, because no workspace may be open when
 * the singleton is created.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export;

import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.qualitymanagement.QMModel;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuContributor;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuUtils;

import java.util.List;

import javax.swing.JMenu;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The constructor is private and the instance is a shared singleton, so the cached project is
 * shared by every caller.
 */
final class ExternalQMMenuContributor implements MenuContributor {

    private static final MenuContributor INSTANCE = new ExternalQMMenuContributor();
    /**
     * Stays null until a workspace can be adapted from the active page input; while null, willFill
     * returns false.
     */
    private Project project;

    private ExternalQMMenuContributor() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            IAdaptable input = workbench.getActiveWorkbenchWindow().getActivePage().getInput();
            if (input != null) {
                GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);
                if (workspace != null) {
                    this.project = workspace.getProject();
                }
            }
        }
    }

    static MenuContributor getInstance() {
        return INSTANCE;
    }

    @Override
    public void fill(JMenu menu, final ComponentTree tree, final IComponentNode[] nodes) {
        MenuUtils.add(menu, tree, "EXTERNAL_QM_EXPORT");
    }

    @Override
    public boolean willFill(ComponentTree tree, IComponentNode[] nodes) {
        // Retries the same lookup as the constructor, so a workspace opened after class loading is
        // still picked up.
        if (this.project == null) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                IAdaptable input = workbench.getActiveWorkbenchWindow().getActivePage().getInput();
                if (input != null) {
                    GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);
                    if (workspace != null) {
                        this.project = workspace.getProject();
                    }
                }
            }
        }
        if (this.project == null) {
            return false;
        }
        QMModel qualityManagementModel = this.project.getProjectDefinition().getQualityManagementModel();
        // With no QM model or no available providers nothing is offered, whatever is selected.
        if (qualityManagementModel != null && qualityManagementModel.hasAvailableIntegrationProviders()) {
            for (IComponentNode node : nodes) {
                if ("test_resource".equals(node.getType())) {
                    return true;
                }
                if ("test_suite_resource".equals(node.getType())) {
                    return true;
                }
                // Container node types are searched recursively through their children. For
                // example, a "suite" node whose child is a "test_resource" makes the recursive
                // call return true. Any other type is skipped, and an empty selection returns
                // false.
                if("grouping_resource".equals(node.getType()) ||
                   "logical_grouping_resource".equals(node.getType()) ||
                   "suite".equals(node.getType()) ||
                   "test".equals(node.getType())) {
                    
                    List<IComponentNode> children = node.getChildren();
                    if (willFill(tree, children.toArray(new IComponentNode[children.size()]))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

}
