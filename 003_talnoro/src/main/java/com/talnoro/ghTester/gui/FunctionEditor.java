/*
 * Editor that wraps a FunctionPanel for a FunctionDefinition. The panel is created on the first
 * getComponent call, and the editor registers as its property listener. "function_panel" and
 * "eval_type" events mark the editor dirty. doSave copies the panel's edits into the definition
 * and registers any new store tags, while dispose unregisters the listener. Both doSave and
 * dispose use the panel, so getComponent must have been called before either one.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Editor for function actions.
 */
public class FunctionEditor extends AbstractActionEditor<FunctionDefinition> implements PropertyChangeListener {

	private FunctionPanel m_panel;

	public FunctionEditor(FunctionDefinition def) {
		super(def);
	}

	@Override
	public JComponent getComponent(Component parent) {
		// Built once and reused on later calls. The panel gets the containing test's tag data
		// store and the project's base directory.
		if (m_panel == null) {
			FunctionDefinition def = getResource();
			m_panel = new FunctionPanel(def, def.getContainingTest().getTagDataStore(), new ProjectBaseDirectory(def.getProject()));
			// Only the height is enlarged: a preferred height of 200 becomes (int) 440.0 = 440,
			// while the width stays the same.
			m_panel.setPreferredSize(new Dimension(m_panel.getPreferredSize().width, (int) (m_panel.getPreferredSize().height * 2.2)));
			m_panel.addPropertyChangeListener(this);
		}
		return m_panel;
	}

	@Override
	public void doSave() {
		// The panel writes into the definition first, so the tag registration below sees the
		// updated field action group.
		m_panel.saveChanges();
		// The store actions might have new "Store to tags". Add them to the tag data store.
		FunctionDefinition def = getResource();
		TagDataStore tds = def.getTagDataStore();
		// Tags are registered only when the definition has a tag data store; otherwise the save
		// stops after the panel changes.
		if (tds != null) {
			MessageFieldActionFactory.addNewStoreActionTags(def.getFunctionProperties().getFieldActionGroup(),
					def.getTagDataStore());
		}
	}

	@Override
	public void dispose() {
		m_panel.removePropertyChangeListener(this);
		super.dispose();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final String eventName = evt.getPropertyName();
		// Other property names, such as Swing's own bound properties, do not mark the editor
		// dirty.
		if ("function_panel".equals(eventName)
				|| "eval_type".equals(eventName)) {
			fireDirty();
		}
	}
}
