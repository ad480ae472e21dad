/*
 * Context-menu action that opens the transport item in a dialog editor using the logical
 * descriptor, then reselects the clicked element in the logical view. It is always enabled when
 * built; a transport id that no longer resolves is only detected when the action runs, and then
 * nothing happens.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenLogicalResourceAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String clickedId;
    private final String transportId;
    private final View logicalView;
    private final IApplicationModel model;

    public OpenLogicalResourceAction(String name, String clickedId, String transportId, View logicalView, IApplicationModel model) {

        super(name, ImageRegistry.getImage(SharedImages.OPEN));
        this.clickedId = clickedId;
        this.transportId = transportId;
        this.logicalView = logicalView;
        this.model = model;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        IApplicationItem item = model.getItem(transportId);
        if (item == null) {
            return;
        }

        ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(
                logicalView.getViewSite(),
                item,
                "logical.descriptor");
        // If no dialog editor is available, nothing opens and the selection is left unchanged.
        if (dialogEditor == null) {
            return;
        }
        dialogEditor.setVisible(true);

        // Only the clicked id is passed, so the view reselects that element without a transport
        // item.
        logicalView.selectAndShow(clickedId);
    }
}
