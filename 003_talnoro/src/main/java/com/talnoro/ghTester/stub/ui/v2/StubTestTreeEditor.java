/*
 * Adapts the generic test editor to a stub's action tree. It hides the root node, shows only the
 * action component, and reports the stub action registry. Tag-store frame and dialog-owner lookups
 * are forwarded to the hosting resource viewer passed in at construction.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.tags.TagFrameProvider;

import java.awt.Component;

import javax.swing.JComponent;

class StubTestTreeEditor extends TestEditor<TestDefinition> {

	private final AbstractResourceViewer<?> parent;

	public StubTestTreeEditor(TestDefinition resource, TestNode node, AbstractResourceViewer<?> parent) {
		super(resource, node);
		this.parent = parent;

		// With the root hidden and root handles shown, the root's children appear as top-level
		// entries that can still be expanded.
		getController().getView().setRootVisible(false);
		getController().getView().setShowsRootHandles(true);
	}

	@Override
	public JComponent getComponent(Component parent) {
		return getActionComponent();
	}

	@Override
	public ActionDefinitionContainer getActionDefinitionRegistryType() {
		return ActionDefinitionContainer.STUB;
	}


	@Override
	protected TagFrameProvider createTagDataStoreFrameProvider() {
		return parent.getTagDataStoreFrameProvider();
	}

	@Override
	public Component getOwnerForDialog() {
		return this.parent.getOwnerForDialog();
	}
}
