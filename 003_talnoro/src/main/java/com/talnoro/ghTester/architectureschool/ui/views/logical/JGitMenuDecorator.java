/*
 * Adds Git checkout and commit items to the logical view's popup menu, but only when the project
 * has a repository. Both items act on the current selection and share the same enabling rule.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.gui.scm.JGitCheckoutCommandsSwingAction;
import com.talnoro.ghTester.gui.scm.JGitCommitCommandsSwingAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JGitMenuDecorator implements LogicalRightClickMenuDecorator {

	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
		// Always true, yet buildMenu adds nothing when the project has no repository.
		return true;
	}

	@Override
	public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, View logicalViewPart) {
		if (!JGitProjectStatusUtil.hasRepository(workspace.getProject())) {
			return;
		}

		JMenuItem renameItem = new JMenuItem(GHMessages.JGitCheckoutCommandAction_Name);
		renameItem.setIcon(GeneralGUIUtils.getIcon(JGitCheckoutCommandsSwingAction.ICON_PATH));
		renameItem.addActionListener(new LogicalDiagrammingJGitCheckoutAction(workspace, logicalViewPart));
		// renameItem actually holds the checkout item. It is enabled only when something is
		// selected and the remote is reported accessible.
		renameItem.setEnabled(!logicalViewPart.getSelectedApplicationItems().isEmpty() && JGitRemoteAccessible.isRemoteAccessible());

		menu.add(renameItem);

		JMenuItem commitItem = new JMenuItem(GHMessages.JGitCommitCommandAction_Name);
		commitItem.setIcon(GeneralGUIUtils.getIcon(JGitCommitCommandsSwingAction.ICON_PATH));
		commitItem.addActionListener(new LogicalDiagrammingJGitCommitAction(workspace, logicalViewPart));
		// The commit item uses the same rule as checkout: a non-empty selection and an accessible
		// remote.
		commitItem.setEnabled(!logicalViewPart.getSelectedApplicationItems().isEmpty() && JGitRemoteAccessible.isRemoteAccessible());
		menu.add(commitItem);
	}
}
