/*
 * Edits an LTPA endpoint resource through a panel whose edits mark the viewer dirty, and on save
 * writes the endpoint from the panel back to the resource.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.gui.LTPAEndpointResourcePanel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;

import javax.swing.JComponent;

public class LTPAEndpointEditableResourceEditor extends  AbstractResourceViewer<LTPAEndpointEditableResource> {

	 private LTPAEndpointResourcePanel resourcePanel;

	public LTPAEndpointEditableResourceEditor(
			LTPAEndpointEditableResource resource) {
		super(resource);
	}

	@Override
	public JComponent getComponent(Component parent) {
		// Each call builds a new panel, which replaces the one that doSave reads.
		resourcePanel = new LTPAEndpointResourcePanel(getResource());
		EditNotifier.create(new EditNotifier.OnEditHandler() {
			@Override
			public void onEdit() {
				LTPAEndpointEditableResourceEditor.this.fireDirty();
			}
		}, resourcePanel);
		return resourcePanel;	
	}

	@Override
	public void doSave() {
		LTPAEndpointEditableResource resource = getResource();
		// Relies on getComponent having built resourcePanel first.
		LTPAEndpointResource endpoint = resourcePanel.applyChanges();
		resource.setEndpoint(endpoint);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
