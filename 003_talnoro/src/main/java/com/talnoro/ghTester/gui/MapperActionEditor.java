/*
 * Editor for a mapping step. The first getComponent call builds a panel from the containing test's
 * tag data store, the identity provider's selector label and component, and the definition's
 * properties, then listens to the panel so any change marks the editor dirty. Saving copies the
 * panel's values back into the definition.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.identity.IdentityProvider;

import java.awt.Component;

import javax.swing.JComponent;

public class MapperActionEditor extends AbstractActionEditor<MapperActionDefinition> implements MapperActionPanelListener {

	private MapperActionPanel m_panel;

	public MapperActionEditor(MapperActionDefinition def) {
		super(def);
	}

	@Override
	public JComponent getComponent(Component parent) {
		if (m_panel == null) {

			MapperActionDefinition def = getResource();

			IdentityProvider provider = def.getIdentityProvider();

			String label = provider.getSelectorComponentLabel();
			Component indentityComponent = provider.getSelectorComponent(getInput());

			m_panel = new MapperActionPanel(def.getContainingTest().getTagDataStore(), label, indentityComponent, def.getProps());
			m_panel.addListener(this);
		}

		return m_panel;
	}

	/**
	 * Handle save event
	 */
	@Override
	public void doSave() {
		
		// Requires getComponent to have built the panel. Values are copied field by field into the
		// props instance the definition owns, not swapped in as a new object.
		MapperActionProperties newProps = m_panel.getValue();
		MapperActionProperties defProps = getResource().getProps();		
		
		defProps.setInputTagName(newProps.getInputTagName());
		defProps.setOutputTagName(newProps.getOutputTagName());
		defProps.setStylesheetLocation(newProps.getStylesheetLocation());
		defProps.setStylesheetLocationType(newProps.getStylesheetLocationType());
		defProps.setUseBaseUri(newProps.useBaseUri());
		defProps.setBaseUri(newProps.getBaseUri());

	}

	@Override
	public void dispose() {
		m_panel.dispose();
		m_panel.removeListener(this);
		super.dispose();
	}

	@Override
	public void mapperActionPanelChanged() {
		fireDirty();
	}

}
