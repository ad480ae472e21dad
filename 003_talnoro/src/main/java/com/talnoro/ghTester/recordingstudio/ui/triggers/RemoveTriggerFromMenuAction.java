/*
 * Menu action that lists the triggers on the menu by item name in a choice dialog and removes the
 * one picked from the shared menu.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * The trigger menu's own remove entry: asks which of the triggers on the menu to take off it.
 */
public class RemoveTriggerFromMenuAction extends Action {
	private final IWorkbenchWindow m_window;
	private final GHTesterWorkspace m_testerWorkspace;

	public RemoveTriggerFromMenuAction(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
		m_window = window;
		m_testerWorkspace = testerWorkspace;

		setId("com.talnoro.ghTester.triggers.removeTriggerFromMenuAction"); //$NON-NLS-1$
		setText(GHMessages.RemoveSelectedTriggerFromMenuAction_removeFromTriggerMenu);
		setToolTipText(GHMessages.RemoveSelectedTriggerFromMenuAction_removeFromTriggerMenu);
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent e) {
		// Menu entries are shown by name; entries whose items were deleted are left out, as in
		// the menu itself.
		final IApplicationModel model = m_testerWorkspace.getProject().getApplicationModel();
		// Insertion order keeps the dialog in menu order. Names are the keys, so of two triggers
		// with the same name only the later ID stays reachable.
		final Map<String, String> idsByName = new LinkedHashMap<String, String>();
		for (final String id : TriggerMenuProvider.getInstance().getTriggersInMenu()) {
			final IApplicationItem item = model.getItem(id);
			if (item != null) {
				idsByName.put(item.getName(), id);
			}
		}
		// With nothing to offer, no dialog opens.
		if (idsByName.isEmpty()) {
			return;
		}
		final Object[] names = idsByName.keySet().toArray();
		// The first name is preselected; names has at least one entry after the check above.
		final Object chosen = JOptionPane.showInputDialog(m_window.getFrame(), GHMessages.RemoveSelectedTriggerFromMenuAction_removeSelectedTrigger,
				GHMessages.RemoveSelectedTriggerFromMenuAction_removeFromTriggerMenu, JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
		// Cancelling or closing the dialog returns null, which removes nothing. Otherwise the
		// chosen name maps back to its ID.
		if (chosen != null) {
			TriggerMenuProvider.getInstance().remove(idsByName.get(chosen));
		}
	}
}
