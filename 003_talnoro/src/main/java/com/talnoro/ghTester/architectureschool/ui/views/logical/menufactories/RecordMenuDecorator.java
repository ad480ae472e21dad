/*
 * Adds a record item to the logical view's popup when every selected application item can be
 * monitored. willContributeItems needs a non-empty selection and delegates to areItemsRecordable,
 * which checks each item's editable resource against OperationMonitorFactory using the project's
 * transport resolver. buildMenu repeats that check and, if it passes, wraps a
 * WorkbenchAddMonitorAction for the active workbench window in a Swing action so it can sit in the
 * JPopupMenu.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.ProjectTransportResolver;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.ui.actions.WorkbenchAddMonitorAction;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RecordMenuDecorator implements LogicalRightClickMenuDecorator {
    public boolean willContributeItems(GHTesterWorkspace workspace, LogicalViewPart logicalViewPart) {
        List<IApplicationItem> selectedItems = logicalViewPart.getSelectedApplicationItems();
        if (selectedItems != null && !selectedItems.isEmpty() &&
                areItemsRecordable(workspace.getProject(), selectedItems)) {
            return true;
        }

        return false;
    }

    public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, LogicalViewPart logicalViewPart) {
        // Nothing is added when the check fails, not even a disabled item.
        if (willContributeItems(workspace, logicalViewPart)) {
            JMenuItem recordMenuItem = new JMenuItem(
                new SwingAbstractActionIActionWrapper(
                    new WorkbenchAddMonitorAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), workspace),
                    WorkbenchAddMonitorAction.ICON));
            menu.add(recordMenuItem);
        }
    }

    /**
     * Fails fast: the first item whose editable resource is not Recordable, that the factory says
     * it cannot monitor, or for which the factory throws OperationMonitorProviderException makes
     * the whole selection non-recordable. An empty list returns true, which is why
     * willContributeItems tests for emptiness first.
     */
    private boolean areItemsRecordable(Project project, List<IApplicationItem> selectedItems) {
        IApplicationModel applicationModel = project.getApplicationModel();
        // One resolver is created per call and shared by every item in the loop.
        TransportResolver resolver = ProjectTransportResolver.getResolver(project);
        for (IApplicationItem item : selectedItems) {
            EditableResource editableResource = applicationModel.getEditableResource(item.getID());
            if (!(editableResource instanceof Recordable)) {
                return false;
            }
            Recordable recordable = (Recordable) editableResource;

            try {
                if (!OperationMonitorFactory.getInstance().
                        canProvideMonitorDefinition(project, recordable, resolver)) {
                    return false;
                }
            } catch (OperationMonitorProviderException e) {
                return false;
            }
        }

        return true;
    }
}
