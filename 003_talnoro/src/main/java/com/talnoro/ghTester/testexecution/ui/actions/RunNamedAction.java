/*
 * Runs one application item identified by its ID, such as the entries built from the run history
 * in the drop-down run menu. It follows the inherited RunAction path with a
 * FixedRunnableIdProvider. It labels itself from the item it finds in the workspace's application
 * model.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiersFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

public class RunNamedAction extends RunAction {

    /**
     * The tooltip is always set. The text and icon are set only when the ID resolves to an item,
     * and the icon only when a factory exists for that item's type, so an unknown ID keeps the
     * default text and image.
     */
    private static void applyBrand(final Action action, final IApplicationModel applicationModel, final String applicationItemID) {
        action.setToolTipText(GHMessages.RunNamedAction_runSelectedResource);
        IApplicationItem namedAppItem = applicationModel.getItem(applicationItemID);
        if (namedAppItem != null) {
            action.setText(namedAppItem.getName());
            EditableResourceFactory resourceTemplate = EditableResourceManager.getInstance().getFactory(namedAppItem.getType());
            if (resourceTemplate != null) {
                // The icon comes from the descriptor stored under the factory's type and the
                // "default.descriptor" key.
                EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(resourceTemplate.getType(), "default.descriptor"); //$NON-NLS-1$
                action.setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(descriptor.getIconURL()).getImage()));
            }
        }
    }

    public RunNamedAction(final GHTesterWorkspace workspace, final IWorkbenchPage page, final String applicationItemID) {
        // applyBrand runs after super. It dereferences workspace, so a null workspace throws
        // NullPointerException, which the drop-down menu catches to skip that entry.
        super(page, new FixedRunnableIdProvider(applicationItemID),"com.talnoro.ghtester.testexecution.runnamed"); //$NON-NLS-1$
        applyBrand(this, workspace.getProject().getApplicationModel(), applicationItemID);
    }

    /**
     * Same as the constructor above, but execution modifiers come from the supplied factory
     * instead of the default one.
     */
    public RunNamedAction(final GHTesterWorkspace workspace, final IWorkbenchPage page, final String applicationItemID, final ExecuteResourceModifiersFactory modifiersFactory) {
        super(page, new FixedRunnableIdProvider(applicationItemID),"com.talnoro.ghtester.testexecution.runnamed", modifiersFactory); //$NON-NLS-1$
        applyBrand(this, workspace.getProject().getApplicationModel(), applicationItemID);
    }
}
