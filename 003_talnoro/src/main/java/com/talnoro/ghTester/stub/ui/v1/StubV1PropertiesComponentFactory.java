/*
 * Builds the response-times panel for stub properties, and makes Swing panels mark a resource
 * viewer dirty whenever they are edited. The two methods are independent. Callers use the first to
 * get a titled timings panel and the second to attach change tracking to whatever panel holds it.
 */
package com.talnoro.ghTester.stub.ui.v1;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.ui.ResponseTimesEditor;
import com.talnoro.ghTester.stub.ui.ResponseTimesPanel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceDataModel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.EditNotifier;

import javax.swing.JPanel;

public class StubV1PropertiesComponentFactory {

    public ResponseTimesPanel getTimingsPanel(TagDataStore tds, ResourceModel operationResModel, ResourceDataModel<ResponseConfig> model, Project prj){
        // The data model is linked to the operation resource model before the editor is created
        // from it, so the editor is built over an already-linked model.
        model.link(operationResModel);
        ResponseTimesEditor timingsEditor = ResponseTimesEditor.create(model, tds, prj);
        ResponseTimesPanel timingsPanel = new ResponseTimesPanel(timingsEditor);
        timingsPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.StubV1PropertiesComponentFactory_resonseTimes));

        return timingsPanel;

    }

    /**
     * Register a component with an edit notifier to fire dirty state on changes
     *
     * @param viewer the viewer to mark dirty
     * @param panel the panel whose edits are watched
     */
    public void registerEditNotifier(final AbstractResourceViewer<? extends EditableResource> viewer, JPanel panel){
        // The anonymous handler keeps the viewer and calls fireDirty on it for each edit
        // EditNotifier reports in the panel. The trailing true is passed straight through to
        // EditNotifier.
        EditNotifier.create(new EditNotifier.OnEditHandler() {
            @Override
            public void onEdit() {
                viewer.fireDirty();
            }
        }, panel, true);
    }

}
