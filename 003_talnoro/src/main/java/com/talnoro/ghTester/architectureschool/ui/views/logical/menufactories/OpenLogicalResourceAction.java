/*
 * Implements a Swing menu action that looks up the application item for the transport id and opens
 * it in a dialog editor from ResourceViewerUtils under the "logical.descriptor" key. It then
 * selects the clicked id in the logical view's diagram. All four values are fixed at construction,
 * so one instance always acts on the same pair of ids. If the transport item is absent or no
 * dialog editor is returned, the method ends early and the diagram selection step is skipped.
 */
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
 * Opens the logical transport resource in a dialog editor and then selects the
 * clicked item in the logical view.
 */
public class OpenLogicalResourceAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * Id selected in the diagram after the editor is shown; OperationResourceUIContribution passes
     * the operation id here, so it can differ from the transport id that is opened.
     */
    private final String m_clickedId;
    private final String m_transportId;
    private final LogicalViewPart m_logicalView;
    private final IApplicationModel m_model;

    public OpenLogicalResourceAction( final String actionLabel, String clickedId, String transportId,
            final LogicalViewPart view, IApplicationModel model) {
        // The action name doubles as the menu item text, so the item that holds this action shows
        // the label together with the shared open icon.
        super(actionLabel, ImageRegistry.getImage(SharedImages.OPEN));
        m_clickedId = clickedId;
        m_transportId = transportId;
        m_logicalView = view;
        m_model = model;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        IApplicationItem item = m_model.getItem(m_transportId);
        if (item == null) {
            return;
        }
        // Open the resource for editing
        final ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(m_logicalView.getViewSite(), item, "logical.descriptor");
        if (dialogEditor == null) {
            return;
        }
        dialogEditor.setVisible(true);
        
        // Select the operation in the logical view
        final IlvDiagrammer diagrammer = m_logicalView.getDiagrammer();
        // The diagram engine and node controller are both needed by selectIDInDiagram to turn the
        // id into a diagram selection.
        final LogicalNodeController ctrl = m_logicalView.getLogicalNodeController();
        LogicalViewUtils.selectIDInDiagram(diagrammer.getEngine(), ctrl, m_clickedId);
    }
}
