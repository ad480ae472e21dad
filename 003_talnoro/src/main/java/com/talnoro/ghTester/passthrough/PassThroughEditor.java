package com.talnoro.ghTester.passthrough;

import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;

import javax.swing.JComponent;

public class PassThroughEditor extends AbstractActionEditor<PassThroughActionDefinition> {

	private final PassThroughEditorPanel editorPanel;

	public PassThroughEditor(final PassThroughActionDefinition definition) {
		super(definition);

		// Edits mark the editor dirty. They reach the definition only through doSave.
		editorPanel = new PassThroughEditorPanel(getResource().getProperties(), getResource().getTagDataStore());

		EditNotifier.create(new EditNotifier.OnEditHandler() {						
			@Override
			public void onEdit() {
				fireDirty();
			}
		}, editorPanel);
	}

	@Override
	protected JComponent getComponent(Component parent) {
		return editorPanel;
	}

	@Override
	public void doSave() {
		// The definition gets its own copy of the panel's edits, so later edits in the panel do not
		// reach it before the next save.
		getResource().setProperties(editorPanel.apply().copy());
	}
}
