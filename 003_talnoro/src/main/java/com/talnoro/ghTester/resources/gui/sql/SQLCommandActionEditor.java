/*
 * Wraps an SQLCommandEditorPanel as the editor component for an SQL command action definition and
 * saves its edits. getComponent builds the panel once and turns the panel's change events into
 * dirty notifications. doSave pushes the panel's values into the definition's properties, then
 * adds tags for new store actions in the result action group. doSave uses the panel built by
 * getComponent, so getComponent must have run before a save.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.resources.sql.SQLCommandActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLCommandActionProperties;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Editor for an SQLCommandActionDefinition.
 */
public class SQLCommandActionEditor extends AbstractActionEditor<SQLCommandActionDefinition> {

	private SQLCommandEditorPanel m_panel;

	/**
	 * Create one.
	 *
	 * @param def
	 *            the resource to be edited.
	 */
	public SQLCommandActionEditor(SQLCommandActionDefinition def) {
		super(def);
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.AbstractActionEditor#doSave()
	 */
	@Override
	public void doSave() {
		m_panel.applyChanges();

		SQLCommandActionDefinition def = getResource();
		TagDataStore tds = def.getTagDataStore();

		X_processTagCreation(((SQLCommandActionProperties) def.getProperties()).getResultActions(), tds);
	}

	@Override
	public JComponent getComponent(Component parent) {
		// The panel is built on the first request and reused afterwards, so every caller gets the
		// same component.
		if (m_panel == null) {
			SQLCommandActionDefinition def = getResource();
			String containingTestID = def.getContainingTest().getID();
			final String changePropery = "sqlPanelChanged";

			m_panel = new SQLCommandEditorPanel(def, getInput().getAdapter(ComponentTreeModel.class), getInput().getAdapter(ApplicationModelUIStateModel.class), changePropery, (SQLCommandActionProperties) def.getProperties(), containingTestID);
			// Keeps the panel's preferred width and adds 100 pixels to its preferred height, so a
			// preferred height of 400 becomes 500.
			m_panel.setPreferredSize(new Dimension(m_panel.getPreferredSize().width, m_panel.getPreferredSize().height + 100));

			// The panel fires this property with old value false and new value true. Because the
			// two differ, every fire reaches this listener and marks the editor dirty.
			m_panel.addPropertyChangeListener(changePropery, new PropertyChangeListener() {
                @Override
				public void propertyChange(PropertyChangeEvent evt) {
					fireDirty();
				}
			});
		}
		return m_panel;
	}

	/**
	 * Process all the tag creation actions.
	 */
	private void X_processTagCreation(FieldActionGroup fag, TagDataStore tds) {
		// With no tag data store there is nowhere to add tags, so the step is skipped.
		if (tds != null)
			MessageFieldActionFactory.addNewStoreActionTags(fag, tds);
	}

}
