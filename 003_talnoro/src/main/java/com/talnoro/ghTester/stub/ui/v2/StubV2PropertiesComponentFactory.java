/*
 * Adds two stub v2 property panels to the v1 factory. One is a stub version component with a
 * 10-pixel left inset, registered through registerEditNotifier on the resource viewer. The other
 * is a data model selector under a titled border. When its "defaultDataModelName" property
 * changes, the selected name is written into the given DataModelRef and the resource viewer is
 * marked dirty.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v1.DataModelSelectorComponent;
import com.talnoro.ghTester.stub.ui.v1.StubV1PropertiesComponentFactory;
import com.talnoro.swing.SwingFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;

public class StubV2PropertiesComponentFactory extends StubV1PropertiesComponentFactory {
	public StubVersionComponent getStubVersionComponent(final AbstractResourceViewer<? extends EditableResource> resourceViewer) {
		final StubVersionComponent traitsComponent = new StubVersionComponent();
		traitsComponent.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		registerEditNotifier(resourceViewer, traitsComponent);
		return traitsComponent;
	}

	public DataModelSelectorComponent getDataModelSelectorComponent(
			final DataModelRef dataModelRef,
			final AbstractResourceViewer<? extends EditableResource> resourceViewer) {
		
		final DataModelSelectorComponent dataModelComponent = new DataModelSelectorComponent();
		// Reads the name from the component rather than from the event, copies it into the shared
		// DataModelRef, and then fires dirty so the resource viewer treats the change as unsaved.
		dataModelComponent.addPropertyChangeListener(
			"defaultDataModelName",
			new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					dataModelRef.setName(dataModelComponent.getDefaultDataModelName());
					resourceViewer.fireDirty();
				}});
		dataModelComponent.setBorder(SwingFactory.createTitledBorder(GHMessages.StubV2PropertiesComponentFactory_dataModel));
		return dataModelComponent;
	}
}
