/*
 * Provides the consumer editor pane for the behaviour transport. It holds a single tag-aware text
 * field for the event source. The field's text is written to and read from the config under
 * EVENT_NAME_CONFIG. The message and change callbacks do nothing, so the pane's only state is that
 * field.
 */
package com.talnoro.ghTester.behaviour.transport;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class BehaviourTransportConsumerPane extends A3GUIPane {
	private final ScrollingTagAwareTextField m_eventSource;
	private final JPanel m_component = new JPanel();

	/**
	 * Create a new instance of the consumer pane
	 */
	public BehaviourTransportConsumerPane(final TagSupport ts) {
		super(ts);
		// The field must exist before paintPanel, since getConfigPanel adds it to the layout.
		m_eventSource = ts.createTagAwareTextField();

		paintPanel();
	}

	@Override
	public void setListeners(final ListenerFactory factory) {
		// Edits to the field are reported through the listener that the factory creates.
		m_eventSource.getDocument().addDocumentListener(factory.createDocumentListener());
	}

	@Override
	public void onChanged(final MapChangeListener.Change change) {
	}

	@Override
	public void getMessage(final Message message) {
	}

	@Override
	public void setMessage(final Message message) {
	}

	/**
	 * Save the state of the pane into the supplied configuration object
	 *
	 * @param config
	 *            The config to save to.
	 */
	@Override
	public void saveState(final Config config) {
		config.set(BehaviourTransportConstants.EVENT_NAME_CONFIG, m_eventSource.getText());
	}

	/**
	 * Restore the state of the pane from the supplied configuration object
	 *
	 * @param config
	 *            The config to restore from.
	 */
	@Override
	public void restoreState(final Config config) {
		// A config without the key restores an empty field.
		m_eventSource.setText(config.getString(BehaviourTransportConstants.EVENT_NAME_CONFIG, ""));
	}

	@Override
	public void setEnabled(final boolean p_enable) {
		// m_eventSource stays null until the constructor body assigns it, so this check covers any
		// call that comes in before then.
		if (m_eventSource != null) {
			m_eventSource.setEnabled(p_enable);
		}
	}

	@Override
	protected JComponent getEditorComponent() {
		return m_component;
	}

	/**
	 * Uses a two-column grid. The label sits in column 0 with zero weight. The field sits in
	 * column 1 with horizontal fill and weightx 1, so it takes all the extra width.
	 */
	private JPanel getConfigPanel() {
		final JPanel panel = new JPanel();
        final GridBagLayout gridbag = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();

        panel.setLayout(gridbag);

        c.insets = new Insets(4,4,4,4);             //spacing
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        c.weighty = 0.0;

        c.gridx = 0;
        c.gridy = 0;
        final JLabel eventNameLabel = new JLabel(BehaviourTransportConstants.EVENT_NAME_LABEL);
        gridbag.setConstraints(eventNameLabel, c);
        panel.add(eventNameLabel);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // gridx moves from 0 to 1 so the field lands beside the label in the same row.
        c.gridx++;
        gridbag.setConstraints(m_eventSource, c);
        panel.add(m_eventSource);

		return panel;
	}

	private void paintPanel() {
        // The config panel goes in the BorderLayout centre, so it stretches with the editor
        // component.
        m_component.setLayout(new BorderLayout());
        m_component.add(getConfigPanel(), BorderLayout.CENTER);
        m_component.validate();
        m_component.repaint();
	}

}
