/*
 * Context-menu action that opens the item bound at boundId in a dialog editor using the default
 * descriptor, then reselects the clicked element together with the transport in the logical view.
 * Whether it is enabled is decided once in the constructor; actionPerformed checks again that both
 * items still exist, since they can be removed after the menu was built.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenBoundResourceAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String clickedId;
    private final String transportId;
    private final String boundId;
    private final View logicalView;
    private final IApplicationModel model;

    public OpenBoundResourceAction(String name, String clickedId, String transportId,
            String boundId, View logicalView, IApplicationModel model) {

        super(name, ImageRegistry.getImage(SharedImages.OPEN));
        this.clickedId = clickedId;
        this.transportId = transportId;
        this.boundId = boundId;
        this.logicalView = logicalView;
        this.model = model;

        // Enabled only if a bound id is given and both the bound item and the transport item are
        // present in the model at this moment.
        setEnabled (boundId != null 
                && model.getItem(boundId) != null
                && model.getItem(transportId) != null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        IApplicationItem transport = model.getItem(transportId);
        IApplicationItem boundItem = model.getItem(boundId);

        if (transport == null || boundItem == null) {
            return;
        }
  
        ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(
                logicalView.getViewSite(),
                boundItem, 
                "default.descriptor");
        // If no dialog editor is available for the item, nothing opens and the selection is left
        // unchanged.
        if (dialogEditor == null) {
            return;
        }
        dialogEditor.setVisible(true);
        
        // Runs after setVisible returns; unlike OpenLogicalResourceAction, it also passes the
        // transport item to the view.
        logicalView.selectAndShow(clickedId, transport);
    }

}
