/*
 * Builds the trigger drop-down. It adds one run item for each menu trigger still in the
 * application model, then a separator, a create-trigger item and a remove-from-menu item that is
 * disabled when the menu list is empty. The create action is built once and shared with
 * TriggersMenu through getCreateAction, while the run and remove actions are built again on each
 * fill.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.List;

import javax.swing.JMenu;

public class TriggersMenuCreator implements IMenuCreator {

	/**
	 * One instance, reused on every fill and by TriggersMenu's button.
	 */
	private final CreateTriggerAction m_createTriggerAction;
	private final IWorkbenchWindow m_window;
	private final GHTesterWorkspace m_testerWorkspace;

	public TriggersMenuCreator(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
		m_window = window;
		m_testerWorkspace = testerWorkspace;
		m_createTriggerAction = new CreateTriggerAction(window, m_testerWorkspace);
	}

	/**
	 * Fill a menu with Triggers, a Create Trigger item and a Remove Trigger item
	 */
	@Override
	public void fill(JMenu menu) {
		fillMenuWithTriggers(menu);

		menu.addSeparator();

		menu.add(new SwingAbstractActionIActionWrapper(m_createTriggerAction, SharedImages.NEW.getFullPath()));
		addRemoveTriggerAction(menu);
	}

	private void addRemoveTriggerAction(JMenu menu) {
		RemoveTriggerFromMenuAction removeTriggerFromMenuAction = new RemoveTriggerFromMenuAction(m_window, m_testerWorkspace);
		// Counts every ID in the provider list, including IDs skipped below because they left the
		// model.
		boolean removeActionEnabled = TriggerMenuProvider.getInstance().getTriggersInMenu().size() != 0;
		menu.add(new SwingAbstractActionIActionWrapper(removeTriggerFromMenuAction, "com/talnoro/ghTester/images/removefrommenu.gif", removeActionEnabled));
	}

	private void fillMenuWithTriggers(JMenu menu) {
        List<String> triggerResources = TriggerMenuProvider.getInstance().getTriggersInMenu();
        if(triggerResources == null) {
            return;
        }
        
        for(String triggerResourceID : triggerResources) {
        	// An ID whose item has left the model is not shown but stays in the provider list.
        	if (!m_testerWorkspace.getProject().getApplicationModel().containsItem(triggerResourceID)) {
        		continue;
        	}
        	// A new action is created for each entry on every fill, bound to that trigger ID.
        	final RunTriggerAction runTriggerAction = new RunTriggerAction(m_window, m_testerWorkspace, triggerResourceID);
			menu.add(new SwingAbstractActionIActionWrapper(runTriggerAction, "com/talnoro/ghTester/images/server_from_client.png"));
        }
    }

	public CreateTriggerAction getCreateAction() {
		return m_createTriggerAction;
	}
}
