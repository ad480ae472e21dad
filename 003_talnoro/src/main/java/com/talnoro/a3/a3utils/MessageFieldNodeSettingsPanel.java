package com.talnoro.a3.a3utils;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the settings of the nodes built from a schema: a check box a setting and, where asked, the
 * limit of optional fields. Each change fires the property change named at construction.
 */
public class MessageFieldNodeSettingsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JCheckBox m_includeTextNodes = new JCheckBox("Include text nodes");
	private final JCheckBox m_includeOptionalFields = new JCheckBox("Include optional fields");
	private final JCheckBox m_anyOrder = new JCheckBox("Allow fields in any order");
	private final JCheckBox m_ignoreMissing = new JCheckBox("Ignore missing fields");
	private final JCheckBox m_ignoreAdditional = new JCheckBox("Ignore additional fields");
	private final JCheckBox m_timeBased = new JCheckBox("Validate time-based fields");
	private final JSpinner m_optionalFieldsLimit = new JSpinner(new SpinnerNumberModel(1000, 0, Integer.MAX_VALUE, 1));
	private final String m_changedProperty;
	private int m_changes;

	/**
	 * @param changedProperty the property whose change each edit fires, or null for none
	 * @param showOptionalFieldsLimit true to let the user set the limit of optional fields
	 */
	public MessageFieldNodeSettingsPanel(final String changedProperty, final boolean showOptionalFieldsLimit) {
		super(new GridLayout(0, 1));
		m_changedProperty = changedProperty;
		final ActionListener changed = e -> fireChanged();
		for (final JCheckBox box : new JCheckBox[] { m_includeTextNodes, m_includeOptionalFields, m_anyOrder, m_ignoreMissing, m_ignoreAdditional,
				m_timeBased }) {
			box.addActionListener(changed);
			add(box);
		}
		if (showOptionalFieldsLimit) {
			final JPanel limit = new JPanel(new GridLayout(1, 2));
			limit.add(new JLabel("Maximum optional fields"));
			limit.add(m_optionalFieldsLimit);
			m_optionalFieldsLimit.addChangeListener(e -> fireChanged());
			add(limit);
		}
	}

	public JCheckBox getIncludeTextNodes() {
		return m_includeTextNodes;
	}

	public JCheckBox getIncludeOptionalFields() {
		return m_includeOptionalFields;
	}

	/** @return the settings as the check boxes show them */
	public com.talnoro.schema.mapping.MessageFieldNodeSettings getValue() {
		return new DefaultMessageFieldNodeSettings(m_includeTextNodes.isSelected(), m_includeOptionalFields.isSelected(), m_anyOrder.isSelected(),
				m_ignoreMissing.isSelected(), m_ignoreAdditional.isSelected(), m_timeBased.isSelected());
	}

	/** Shows the settings, without firing a change. */
	public void setValue(final MessageFieldNodeSettings settings) {
		m_includeTextNodes.setSelected(settings.isIncludeTextNodes());
		m_includeOptionalFields.setSelected(settings.isIncludeOptionalFields());
		m_anyOrder.setSelected(settings.isAnyOrder());
		m_ignoreMissing.setSelected(settings.isIgnoreMissing());
		m_ignoreAdditional.setSelected(settings.isIgnoreAdditional());
		m_timeBased.setSelected(settings.isEnableTimeBasedValidation());
	}

	public int getMaximumOptionalFieldsLimit() {
		return ((Number) m_optionalFieldsLimit.getValue()).intValue();
	}

	public void setMaximumOptionalFieldsLimit(final int limit) {
		m_optionalFieldsLimit.setValue(Integer.valueOf(limit));
	}

	private void fireChanged() {
		if (m_changedProperty != null) {
			firePropertyChange(m_changedProperty, m_changes, ++m_changes);
		}
	}
}
