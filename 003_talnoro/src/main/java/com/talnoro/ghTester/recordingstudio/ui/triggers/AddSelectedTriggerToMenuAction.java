/*
 * Push-button action that adds the trigger resource selected in a view to the shared trigger menu.
 * It combines the base class's selection tracking with menu events from the TriggerMenuProvider
 * singleton. As a result it stays disabled while the selected trigger is already in the menu, and
 * enables again when that trigger is removed from it.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import org.eclipse.jface.viewers.ISelection;

public class AddSelectedTriggerToMenuAction extends AbstractSelectedTriggerAction implements TriggerMenuListener {

    public AddSelectedTriggerToMenuAction( IViewSite site, GHTesterWorkspace testerWorkspace) {
       super ( site, testerWorkspace);

       // The action starts enabled before any selection event arrives. The first selectionChanged
       // call replaces this with the state that follows from the selection.
       setEnabled(true);
       setId("com.talnoro.ghTester.triggers.addSelectedTriggerToMenuAction"); //$NON-NLS-1$
       setText(GHMessages.AddSelectedTriggerToMenuAction_addToTriggerMenu);
       setImageDescriptor(ImageDescriptor.createFromImage( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/addtosc.gif" ).getImage()));  //$NON-NLS-1$
       setToolTipText(GHMessages.AddSelectedTriggerToMenuAction_addSelectedTrigger1);
       setDescription(GHMessages.AddSelectedTriggerToMenuAction_addSelectedTrigger2);
       setStyle(AS_PUSH_BUTTON);
       setGuideAccessibleName("addtriggertomenu");

       // Subscribing lets additions and removals reported by the provider change this action's
       // enabled state even when the selection has not changed.
       TriggerMenuProvider.getInstance().addTriggerMenuListener(this);
    }

    @Override
    public void run() {
        // The event is ignored, so run and runWithEvent do the same thing.
        runWithEvent(null);

    }

    @Override
    public void runWithEvent(ActionEvent e) {
        TriggerMenuProvider.getInstance().add(getTriggerResourceID());
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // The base call sets the ID and enables the action for a trigger. The check below can then
        // only narrow it back to disabled.
        super.selectionChanged( part, selection );

        // if we have selected a trigger then set the enabled flag
        // to ensure only triggers not already listed in the trigger menu can be added.
        if (getTriggerResourceID() != null) {
            setEnabled( !TriggerMenuProvider.getInstance().existsInMenu(getTriggerResourceID())  );
        }
    }

    @Override
    public void triggerAddedToMenu(String triggerResourceID) {
        // Only the currently selected trigger matters. Events for any other ID leave the enabled
        // state as it is.
        if (triggerResourceID.equals(getTriggerResourceID())) {
            setEnabled(false);
        }
    }

    @Override
    public void triggerRemovedFromMenu(String triggerResourceID) {
        if (triggerResourceID.equals(getTriggerResourceID())) {
            setEnabled(true);
        }
    }

}
