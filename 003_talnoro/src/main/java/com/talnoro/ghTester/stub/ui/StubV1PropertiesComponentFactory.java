/*
 * Builds the response-times editor and wires Swing components so that editing them marks a
 * resource viewer dirty.
 */
package com.talnoro.ghTester.stub.ui;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceDataModel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.EditNotifier;

import javax.swing.JComponent;

public class StubV1PropertiesComponentFactory {

	public ResponseTimesEditor getTimingsPanel( final TagDataStore tds, ResourceModel model, ResourceDataModel<ResponseConfig> dataModel, final Project project) {
		// Links the data model to the resource model before the editor wraps it, then gives the
		// editor's panel a titled border.
		dataModel.link(model);
		ResponseTimesEditor panel = new ResponseTimesEditor(dataModel, tds, project);
		panel.getEditorComponent().setBorder(SwingFactory.createTitledBorder(GHMessages.StubV1PropertiesComponentFactory_resonseTimes));
		return panel;
	}

	public void registerEditNotifier( final AbstractResourceViewer<? extends EditableResource> viewer, JComponent panel ) {
		// Each edit that EditNotifier reports on the given component calls fireDirty on the
		// viewer, flagging the resource as changed.
		EditNotifier.OnEditHandler onEditHandler = new EditNotifier.OnEditHandler() {
			@Override
			public void onEdit() {
				viewer.fireDirty();
			}
		};
		
		EditNotifier.create( onEditHandler, panel, true );
	}
}
