/*
 * Swing action, with a label and an icon, for adding a task; each trigger hands off to the owning
 * view part's addTask, so the action keeps no state beyond that reference.
 */
package com.talnoro.ghTester.environment.tasks.ui.view;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddTaskAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private static final String ADD_ICON_PATH = "com/talnoro/ghTester/images/add.png"; //$NON-NLS-1$
	private final EnvironmentTasksViewPart viewPart;
	
	AddTaskAction(EnvironmentTasksViewPart vp) {
		super(GHMessages.AddTaskAction_add, GeneralGUIUtils.getIcon(ADD_ICON_PATH));
		viewPart = vp;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		viewPart.addTask();
	}
}
