/*
 * Swing editor for a log measurement action definition. It builds its panel once from the test's
 * tag data store, the project and the definition's properties, and it listens to the panel so each
 * change marks the editor dirty. On save it copies the panel's value back into the definition.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.gui.AbstractActionEditor;

import java.awt.Component;

import javax.swing.JComponent;

public class LogMeasurementActionEditor extends AbstractActionEditor<LogMeasurementActionDefinition> implements LogMeasurementPanelListener {
	private LogMeasurementActionPanel m_panel;

	public LogMeasurementActionEditor(LogMeasurementActionDefinition def) {
		super(def);
	}

	@Override
	public JComponent getComponent(Component parent) {
		if (m_panel == null) {
			LogMeasurementActionDefinition def = getResource();
			m_panel = new LogMeasurementActionPanel(
					def.getContainingTest().getTagDataStore(),
					def.getProject(),
					def.getProperties());
			m_panel.addListener(this);
		}
		return m_panel;
	}

	@Override
	public void doSave() {
		LogMeasurementActionDefinition def = getResource();
		def.setProperties(m_panel.getValue());
	}

	@Override
	public void dispose() {
		// Requires getComponent to have created the panel, since m_panel is null until then.
		m_panel.dispose();
		m_panel.removeListener(this);
		super.dispose();
	}

	@Override
	public void valueChanged() {
		fireDirty();
	}

}
