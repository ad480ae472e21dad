/*
 * Action that opens a change-management action with a deep link to the comparison node last
 * selected by the user. It registers as a path-selection listener when constructed and remembers
 * the stem node from each event raised by a MessageComparatorTreeTable. When run, it copies the
 * factory's deep link, adds that node's path as a body message path, and passes the event to the
 * action the factory creates.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable;
import com.talnoro.ghTester.gui.messagecomparison.SelectionListener;
import com.talnoro.ghTester.link.DeepLink;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

class RaiseDefectAction extends AbstractAction implements SelectionListener {
    private static final long serialVersionUID = 1L;

    private final DefaultUserActionFactory m_userActionFactoryImpl;
    /**
     * Stays null until a tree table reports a non-null stem node. Later events with no stem node
     * leave the last one in place, so it is never cleared back to null.
     */
    private MergedMessageNode selectedNode = null;

    RaiseDefectAction(DefaultUserActionFactory userActionFactoryImpl, String actionName, Icon icon) {
        super(actionName, icon);
        m_userActionFactoryImpl = userActionFactoryImpl;
        // Selections made before this registration are not seen.
        m_userActionFactoryImpl.getPathSelectionProvider().addPathSelectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // We want the deep link to tell us where we are with respect to the
        // message. We have the message path in the 'selectedNode' so we
        // will update an existing deep link with this path.
        String nodePath = null;

        // With no node recorded, messagePath receives null.
        if (selectedNode != null) {
            nodePath = selectedNode.getNodePath();
        }
        DeepLink updatedLink = new DeepLink.Builder(m_userActionFactoryImpl.getLink()).messagePath(nodePath)
                .messagePathInHeader(Boolean.FALSE).build();
        Action changeManagementAction = m_userActionFactoryImpl.createChangeManagementAction(m_userActionFactoryImpl.getWindow(),
                m_userActionFactoryImpl.getWorkspace(), updatedLink);
        changeManagementAction.actionPerformed(actionEvent);

    }

    @Override
    public final void selectionChanged(EventObject pathSelectionEvent) {
        Object source = pathSelectionEvent.getSource();
        // Events from any other source are ignored.
        if (source instanceof MessageComparatorTreeTable) {
            MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) source;
            MergedMessageNode selectedNode = treeTable.getSelectedStemNode();
            if (selectedNode != null) {
                pathSelectionChangedTemplate(pathSelectionEvent, selectedNode);
            }
        }
    }


    /**
     * Public hook that records the node; selectionChanged calls it only with a non-null node.
     */
    public void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {
        this.selectedNode = selectedNode;
    }

}
