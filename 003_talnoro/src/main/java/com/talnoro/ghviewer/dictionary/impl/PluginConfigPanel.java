/*
 * Builds, on first request, a form with a label and a text field for each parameter of a copy of
 * the probe configuration. saveState returns a further copy with each field's current text set
 * back under its parameter name. The fields are kept in parameter order in m_fields. saveState
 * sees them only once getPanel has built them.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginConfig;
import com.talnoro.utils.genericGUI.GHTextComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;


/**
 * Edits the settings of a probe: one text field for each setting of its configuration.
 */
public class PluginConfigPanel implements IDictionaryPluginConfig {

	private final Config m_config;
	private final IComponentFactory m_componentFactory;
	private final Map<String, GHTextComponent> m_fields = new LinkedHashMap<String, GHTextComponent>();
	/**
	 * Built lazily by getPanel and reused afterwards.
	 */
	private JPanel m_panel;

	public PluginConfigPanel(Config config, IComponentFactory componentFactory) {
		m_config = config.clone();
		m_componentFactory = componentFactory;
	}

	@Override
	public JPanel getPanel() {
		return getPanel(null);
	}

	/**
	 * With a change property, an edit fires it on the panel (old value false, new value true).
	 */
	@Override
	public JPanel getPanel(final String changeProperty) {
		// The panel is built only once: a later call with a different changeProperty returns the
		// first panel with its original listeners.
		if (m_panel == null) {
			m_panel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			int row = 0;
			for (Map.Entry<String, String> setting : m_config.getParameters().entrySet()) {
				final GHTextComponent field = m_componentFactory.getTextComponentFactory().createTextField();
				field.setText(setting.getValue());
				if (changeProperty != null) {
					field.getDocument().addDocumentListener(new DocumentListener() {
						@Override
						public void insertUpdate(DocumentEvent e) {
							// firePropertyChange fires nothing when old and new values are equal,
							// so false and true are passed to make each edit notify.
							m_panel.firePropertyChange(changeProperty, false, true);
						}

						@Override
						public void removeUpdate(DocumentEvent e) {
							m_panel.firePropertyChange(changeProperty, false, true);
						}

						// Attribute changes leave the text unchanged, so they fire nothing.
						@Override
						public void changedUpdate(DocumentEvent e) {
						}
					});
				}
				m_fields.put(setting.getKey(), field);
				// Each setting gets its own row: the label in column 0 with no stretch, and the
				// field in column 1 taking the spare width.
				c.gridy = row++;
				c.gridx = 0;
				c.weightx = 0;
				c.fill = GridBagConstraints.NONE;
				m_panel.add(new JLabel(setting.getKey()), c);
				c.gridx = 1;
				c.weightx = 1;
				c.fill = GridBagConstraints.HORIZONTAL;
				m_panel.add(field.asComponent(), c);
			}
		}
		return m_panel;
	}

	@Override
	public Config saveState() {
		Config config = m_config.clone();
		// Before getPanel has run, m_fields is empty and the returned copy holds the settings
		// unchanged.
		for (Map.Entry<String, GHTextComponent> field : m_fields.entrySet()) {
			config.set(field.getKey(), field.getValue().getText());
		}
		return config;
	}
}
