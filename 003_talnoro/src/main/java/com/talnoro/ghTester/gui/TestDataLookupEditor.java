/*
 * Edits a test data lookup definition through a TestDataLookupPanel that getComponent builds once
 * and then reuses. Panel "panelUpdated" events mark the editor dirty, and doSave pushes the
 * panel's edits back with applyChanges.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class TestDataLookupEditor extends AbstractActionEditor<TestDataLookupDefinition> {

	private TestDataLookupPanel m_editor;

	public TestDataLookupEditor(final TestDataLookupDefinition def) {
		super(def);
	}

	@Override
	public void doSave() {
		// Relies on getComponent having already created the panel.
		this.m_editor.applyChanges();
	}

	@Override
	public JComponent getComponent( final Component parent ) {
		if( this.m_editor == null )
		{
			// The same name is passed to the panel and used as the listener filter, so the two
			// must match for dirty marking to work.
			final String changeProperty = "panelUpdated";
			final String containingTestID = getResource().getContainingTest().getID();
			this.m_editor = new TestDataLookupPanel(getResource(), getResource().getProject(), getInput().getAdapter(ComponentTreeModel.class),  getInput().getAdapter(ApplicationModelUIStateModel.class), changeProperty, containingTestID, true);
			this.m_editor.addPropertyChangeListener(changeProperty, new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					TestDataLookupEditor.this.fireDirty();
				}
			});
			this.m_editor.fixState();
		}
		return this.m_editor;
	}

}
