/*
 * Renames the single item selected in a logical view. It collects the names already used by
 * siblings of the same type, asks RenameAction.getNewName for a new name, applies it through the
 * application model, and then selects the item again by its ID.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.actions.RenameAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Action hosting the logic required to rename installed (currently selected)
 * logical resources.
 */
public class LogicalDiagrammingRenameAction implements ActionListener {
	private final GHTesterWorkspace m_workspace;
	private final View m_logicalViewPart;

	public LogicalDiagrammingRenameAction(GHTesterWorkspace workspace,
			View logicalViewPart) {

		this.m_logicalViewPart = logicalViewPart;
		this.m_workspace = workspace;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			List<IApplicationItem> nodes = this.m_logicalViewPart.getSelectedApplicationItems();
			if (nodes != null) {

				// Only a selection of exactly one item is handled; an empty selection or several
				// items do nothing.
				if (nodes.size() == 1) {

					IApplicationItem selectedItem = (nodes.get(0));
					String type = selectedItem.getType();

					// Same-type sibling names, including the item's own current name, are passed
					// to getNewName as the names already taken.
					Set<String> existingNames = new HashSet<>();
					for (IApplicationItem sibling : selectedItem.getParent().getChildren()) {
						if (type.equals(sibling.getType())) {
							existingNames.add(sibling.getName());
						}
					}

					String n = RenameAction.getNewName(this.m_logicalViewPart.getParentComponent(),
							selectedItem.getName(), existingNames, type);
					// A null result leaves the model unchanged.
					if (n != null) {
						this.m_workspace.getProject().getApplicationModel().renameItem(selectedItem.getID(), n);
						// The item is selected again by the same ID it had before the rename.
						this.m_logicalViewPart.selectAndShow(selectedItem.getID());
					}
				}

			}
		} catch (ApplicationModelException ex) {
			// Only ApplicationModelException is caught; it is shown in an error dialog over the
			// view and its stack trace printed, while other exceptions propagate to the caller.
			GeneralGUIUtils.showError(
					MessageFormat.format(GHMessages.LogicalDiagrammingRenameAction_unableCreateNewNode, ex.getMessage()),
					this.m_logicalViewPart.getParentComponent());
			ex.printStackTrace();
		}
	}
}
