/*
 * Toolbar action that removes the selected trigger from the shared trigger menu. It keeps its
 * enabled state in step with the view's selection and with menu changes made elsewhere. It hears
 * those changes as a TriggerMenuListener registered on the menu singleton.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import org.eclipse.jface.viewers.ISelection;

/**
 * Takes the selected trigger off the trigger menu; enabled only while the selected trigger is on
 * it. The counterpart of {@link AddSelectedTriggerToMenuAction}.
 */
public class RemoveSelectedTriggerFromMenuAction extends AbstractSelectedTriggerAction implements TriggerMenuListener {

    public RemoveSelectedTriggerFromMenuAction(IViewSite site, GHTesterWorkspace testerWorkspace) {
        super(site, testerWorkspace);

        // Starts disabled until a selection or menu event shows that the selected trigger is on
        // the menu.
        setEnabled(false);
        setId("com.talnoro.ghTester.triggers.removeSelectedTriggerFromMenuAction"); //$NON-NLS-1$
        setText(GHMessages.RemoveSelectedTriggerFromMenuAction_removeFromTriggerMenu);
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.DELETE).getImage()));
        setToolTipText(GHMessages.RemoveSelectedTriggerFromMenuAction_removeSelectedTrigger);
        setDescription(GHMessages.RemoveSelectedTriggerFromMenuAction_removeSelectedTrigger);
        setStyle(AS_PUSH_BUTTON);
        setGuideAccessibleName("removetriggerfrommenu"); //$NON-NLS-1$

        TriggerMenuProvider.getInstance().addTriggerMenuListener(this);
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent e) {
        TriggerMenuProvider.getInstance().remove(getTriggerResourceID());
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        // With no trigger ID, the enabled state is left as it was; otherwise it follows whether
        // the menu holds that ID.
        if (getTriggerResourceID() != null) {
            setEnabled(TriggerMenuProvider.getInstance().existsInMenu(getTriggerResourceID()));
        }
    }

    @Override
    public void triggerAddedToMenu(String triggerResourceID) {
        // The comparison runs from the argument's side, so a null selected ID never matches.
        // Events for other triggers leave this action unchanged.
        if (triggerResourceID.equals(getTriggerResourceID())) {
            setEnabled(true);
        }
    }

    @Override
    public void triggerRemovedFromMenu(String triggerResourceID) {
        // Mirror of triggerAddedToMenu: removing the selected trigger from the menu by any route
        // disables this action.
        if (triggerResourceID.equals(getTriggerResourceID())) {
            setEnabled(false);
        }
    }
}
