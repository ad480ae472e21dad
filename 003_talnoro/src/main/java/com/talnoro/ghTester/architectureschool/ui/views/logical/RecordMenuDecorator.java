/*
 * Offers an add-monitor item in the logical view's right-click menu when every selected
 * application item can be recorded. willContributeItems checks the selection against the project's
 * application model and the shared OperationMonitorFactory, using one transport resolver for the
 * project. buildMenu repeats that check before adding a single item that wraps
 * WorkbenchAddMonitorAction for the active workbench window.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.ProjectTransportResolver;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.ui.actions.WorkbenchAddMonitorAction;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RecordMenuDecorator implements LogicalRightClickMenuDecorator {

    @Override
    public boolean willContributeItems(GHTesterWorkspace workspace,
            View viewPart) {
        List<IApplicationItem> items = viewPart.getSelectedApplicationItems();
        // A null or empty selection never contributes, which matters because areItemsRecordable
        // returns true for an empty list.
        if(items != null && !items.isEmpty() && areItemsRecordable(workspace.getProject(), items)){
            return true;
        }

        return false;
    }

    @Override
    public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace,
            View viewPart) {
        // Re-checks the selection so a direct call with an unsuitable selection adds nothing.
        if(willContributeItems(workspace, viewPart)){
            JMenuItem monitorItem = new JMenuItem(new SwingAbstractActionIActionWrapper(new WorkbenchAddMonitorAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), workspace), WorkbenchAddMonitorAction.ICON));
            menu.add(monitorItem);
        }
    }

    /**
     * Stops at the first failing item; for three items where the second's resource is not
     * Recordable, it returns false without checking the third. The resolver is created once and
     * reused for every item.
     */
    private boolean areItemsRecordable(Project project, List<IApplicationItem> items) {
        IApplicationModel applicationModel = project.getApplicationModel();
        TransportResolver transportResolver = ProjectTransportResolver.getResolver(project);
        for (Iterator<IApplicationItem> iterator = items.iterator(); iterator.hasNext();) {
            IApplicationItem item = iterator.next();
            EditableResource resource = applicationModel.getEditableResource(item.getID());
            if(!(resource instanceof Recordable)) return false;
            Recordable recordable = (Recordable) resource;

            try {
                if(!OperationMonitorFactory.getInstance().canProvideMonitorDefinition(project, recordable, transportResolver)){
                    return false;
                }
            } catch (OperationMonitorProviderException e) {
                // A provider exception counts as not recordable instead of propagating, so
                // building the menu does not fail.
                return false;
            }

        }
        return true;
    }



}
