package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalNodeController;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalViewUtils;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the resource bound to a logical item.
 */
public class OpenBoundResourceAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String clickedId;
    private final String transportId;
    private final String boundId;
    private final LogicalViewPart logicalView;
    private final IApplicationModel model;

    /**
     * Construct open action.
     *
     * @param openLabel The label for the open button.
     * @param clickedId The ID to select in the diagram after opening.
     * @param transportId The ID of the logical item.
     * @param boundId The ID of the bound resource; the action is disabled when null.
     * @param logicalView The logical view
     * @param model The application model
     */
    public OpenBoundResourceAction(final String openLabel, final String clickedId, String transportId, String boundId, final LogicalViewPart logicalView, IApplicationModel model) {
        super(openLabel, ImageRegistry.getImage(SharedImages.OPEN));
        this.clickedId = clickedId;
        this.transportId = transportId;
        this.boundId = boundId;
        this.logicalView = logicalView;
        this.model = model;
        // With no bound resource there is nothing to open, so the action is disabled.
        this.setEnabled(boundId != null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        IApplicationItem transport = model.getItem(transportId);
        IApplicationItem boundItem = model.getItem(boundId);
        // Nothing happens unless both the logical item and the bound resource still exist in the
        // model.
        if (transport != null && boundItem != null) {
            final ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(logicalView.getViewSite(), boundItem, "default.descriptor");
            if (dialogEditor != null) {
                dialogEditor.setVisible(true);
            } else {
                // If no editor dialog is available, the diagram is left as it is.
                return;
            }

            IlvDiagrammer diagrammer = logicalView.getDiagrammer();
            LogicalNodeController controller = logicalView.getLogicalNodeController();
            // The logical item is nudged before selection, and the clicked ID is selected only
            // after the editor has been shown.
            controller.nudge(transport);
            LogicalViewUtils.selectIDInDiagram(diagrammer.getEngine(), controller, clickedId);

        } else {
            return;
        }

    }
}
