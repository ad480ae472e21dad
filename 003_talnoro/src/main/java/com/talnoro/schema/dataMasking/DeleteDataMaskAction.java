package com.talnoro.schema.dataMasking;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to remove the masking rule provided in some MessageFieldNode.
 *
 */
public class DeleteDataMaskAction extends AbstractAction {

	private final Component  m_parent;
	private final MessageTree m_messageTree;
	private final EventViewerPanel m_eventViewerPanel;

	/**
	 * DeleteDataMaskAction constructor. <br/>
	 * @param parent Parent component for error dialogs etc
	 * @param messageTree Supplies the selected nodes whose masks are deleted.
	 * @param eventViewerPanel Rebuilt after the masks have been deleted.
	 */
	public DeleteDataMaskAction(final Component parent, final MessageTree messageTree, final EventViewerPanel eventViewerPanel) {
		super(GHMessages.DeleteDataMaskAction_deleteDataMask, DataMaskConstants.ICON);

		m_parent = parent;
		m_messageTree = messageTree;
		m_eventViewerPanel = eventViewerPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Permission is checked before asking for confirmation. Without it, only the permissions
		// dialog is shown and nothing is deleted.
		if (DataMaskUtils.checkPermissions(PermissionCategory.DELETE)) {
			// 0 is the Yes answer. Any other answer deletes nothing.
			if (GeneralGUIUtils.showConfirmYesNo(
					GHMessages.DeleteDataMaskAction_deleteSelectedDataMasksConfirm, 
					GHMessages.DeleteDataMaskAction_deleteDataMasks, m_parent) == 0) {
				
				for (MessageFieldNode node : m_messageTree.getSelectedNodes()) { // Delete all of the selected items (or just the one)
					DataMaskUtils.deleteMask(node);
				}

				// Rebuilt once after all the selected masks are gone, not once per node.
				m_eventViewerPanel.rebuildEvents();
			}

		} else {
			DataMaskUtils.showPermissionsDialog(m_parent, PermissionCategory.DELETE, null);
		}
	}
	
	/**
	 * Provides a check to test to see if any of the selected data elements have a mask. Masks can be deleted
	 * if any of the mask exist.
	 * @param selectedNoes The nodes to check for masks.
	 * @return true if any part of the selected nodes are masked. Otherwise false.
	 */
	public static boolean canLaunch(final MessageFieldNode[] selectedNoes) {
		// Returns on the first masked node. An empty array gives false, so the action cannot
		// launch.
		for (MessageFieldNode node : selectedNoes) {
			if (DataMaskUtils.isMasked(node, false)) {
				return true;
			}
		}

		return false;
	}

}
