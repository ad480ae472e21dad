/*
 * Swing action, with a label and an icon, for deleting tasks; each trigger hands off to the owning
 * view part's deleteTasks, so the action keeps no state beyond that reference.
 */
package com.talnoro.ghTester.environment.tasks.ui.view;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DeleteTasksAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private static final String DELETE_ICON_PATH = "org/eclipse/ui/images/delete.png"; //$NON-NLS-1$
	private final EnvironmentTasksViewPart viewPart;
	
	DeleteTasksAction(EnvironmentTasksViewPart vp) {
		super(GHMessages.DeleteTasksAction_delete, GeneralGUIUtils.getIcon(DELETE_ICON_PATH));
		viewPart = vp;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		viewPart.deleteTasks();
	}
}
