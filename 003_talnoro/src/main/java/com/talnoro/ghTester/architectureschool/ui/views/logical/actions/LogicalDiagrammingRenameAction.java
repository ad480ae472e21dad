/*
 * Renames the one application item selected in the logical view. It collects the names of the
 * selected item's same-type siblings under its parent and passes them, with the current name, to
 * RenameAction.getNewName to get a new name. It then renames the item by ID through the project's
 * application model and selects the matching diagram object again. Model failures appear in an
 * error dialog over the diagrammer.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.actions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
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
 *
 * Action for renaming nodes in the logical view, using the LogicalViewPart
 * and the application model.
 */
public class LogicalDiagrammingRenameAction implements ActionListener {

    private final GHTesterWorkspace m_workspace;
    private final LogicalViewPart m_logicalViewPart;

    public LogicalDiagrammingRenameAction(GHTesterWorkspace workspace, LogicalViewPart logicalViewPart) {
        m_logicalViewPart = logicalViewPart;
        m_workspace = workspace;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            List<IApplicationItem> nodes = m_logicalViewPart.getSelectedApplicationItems();

            // A null list or any selection size other than one does nothing.
            if (nodes != null && nodes.size() == 1) {
                IApplicationItem selectedItem = nodes.get(0);

                final String type = selectedItem.getType();

                Set<String> existingNames = new HashSet<>();

                // The parent is cast to IApplicationItem, and the children include the selected
                // item itself, so its current name is in the set too; siblings of other types are
                // left out, so a name shared only with an item of another type is not collected.
                for (IApplicationItem sibling : ((IApplicationItem) selectedItem.getParent()).getChildren()) {
                    if (type.equals(sibling.getType())) {
                        existingNames.add(sibling.getName());
                    }
                }

                final String newName = RenameAction.getNewName(m_logicalViewPart.getDiagrammer(), selectedItem.getName(), existingNames, type);
                // A null result skips both the rename and the reselection.
                if (newName != null) {
                    m_workspace.getProject().getApplicationModel().renameItem(selectedItem.getID(), newName);

                    // The same ID passed to renameItem is used to look up the diagram object
                    // again, and that object is selected when one is found.
                    Object object = m_logicalViewPart.getLogicalNodeController().getObjectForResourceID(selectedItem.getID());

                    if (object != null) {
                        m_logicalViewPart.getDiagrammer().setSelected(object, true);
                    }
                }
            }
        } catch (ApplicationModelException ex) {
            // The exception message is placed into the localized text, and the stack trace is also
            // printed.
            GeneralGUIUtils.showError(MessageFormat.format(GHMessages.LogicalDiagrammingRenameAction_unableCreateNewNode, ex.getMessage()), m_logicalViewPart.getDiagrammer());
            ex.printStackTrace();
        }
    }

}
