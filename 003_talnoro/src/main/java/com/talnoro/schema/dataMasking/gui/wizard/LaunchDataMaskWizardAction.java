package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.wizard.WizardDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the data mask wizard for a single node, once the needed permission is confirmed.
 */
public class LaunchDataMaskWizardAction extends AbstractAction {

    /** The parent component */
    private final Component m_parent;

    /** The message field node */
    private final MessageFieldNode m_node;

    /** The project */
    private final Project m_project;

    /** The event viewer panel */
    private final EventViewerPanel m_eventViewerPanel;

    /**
     * The constructor
     * 
     * @param parent The parent component
     * @param node The node to be masked
     * @param project The project
     * @param eventViewerPanel The event viewer panel
     */
    public LaunchDataMaskWizardAction(Component parent, MessageFieldNode node, Project project, EventViewerPanel eventViewerPanel) {
        super(GHMessages.LaunchDataMaskWizardAction_addDataMask, DataMaskConstants.ICON);
        m_parent = parent;
        m_node = node;
        m_project = project;
        m_eventViewerPanel = eventViewerPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An already masked node needs MODIFY permission. Otherwise CREATE is checked.
        PermissionCategory category = PermissionCategory.CREATE;
        if (DataMaskUtils.isMasked(m_node, false)) {
            category = PermissionCategory.MODIFY;
        }

        if (DataMaskUtils.checkPermissions(category)) {
            final WizardDialog dialog = new WizardDialog(m_parent, GHMessages.LaunchDataMaskWizardAction_dataMaskCreatingWizard, 
                    new DataMaskWizard(m_node, m_project, m_eventViewerPanel));
            // The wizard dialog always opens at 500 by 500.
            dialog.setSize(500, 500);
            dialog.setVisible(true);
        } else {
            // When permission is refused, a dialog is shown for the category that failed. No
            // wizard is opened.
            DataMaskUtils.showPermissionsDialog(m_parent, category, null);
        }
    }

    /**
     * Determine if the wizard can be launched for the selected nodes
     */
    public static boolean canLaunch(MessageFieldNode[] selectedNodes) {
        // True only for exactly one selected node that can be masked and is not masked yet. A null
        // or empty array gives false.
        if (selectedNodes != null 
                && selectedNodes.length == 1 
                && DataMaskUtils.canMask(selectedNodes[0]) 
                && !DataMaskUtils.isMasked(selectedNodes[0], false)) {
            return true;
        }

        return false;
    }
}
