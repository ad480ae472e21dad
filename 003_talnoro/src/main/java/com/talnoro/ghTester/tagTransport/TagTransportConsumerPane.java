/*
 * Swing pane that edits one setting, the tag name, in a tag-aware text field placed beside a
 * label. saveState writes the field text under the tagName key, which TagTransport.receive reads
 * on each call. restoreState puts it back, or an empty string when the key is absent. The message
 * hooks and the context hook do nothing, so the pane carries only this one setting.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ContextInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TagTransportConsumerPane extends A3GUIPane {

	private final ScrollingTagAwareTextField m_tagText;
	private final JPanel m_component = new JPanel();

	public TagTransportConsumerPane(TagSupport p_ts){
		super(p_ts);	
		
		// Must be assigned before X_paintPanel, which adds this field to the grid.
		m_tagText = p_ts.createTagAwareTextField();
		
		this.X_paintPanel();
	}

	public void setListeners(final ListenerFactory p_listenerFactory) {
		// Every edit in the field notifies the factory-made listener, so callers learn of tag name
		// changes.
		m_tagText.getDocument().addDocumentListener(p_listenerFactory.createDocumentListener());
	}

	public void contextAttributeChanged(ContextInfo ctxt, String attr) {

	}

	@Override
	public void getMessage(Message message) {

	}

	@Override
	public void setMessage(Message message) {

	}

	@Override
	public void saveState(final Config p_config) {
		p_config.set(TagTransportConstants.TAG_NAME_CONFIG, m_tagText.getText());
	}

	@Override
	public void restoreState(final Config p_config) {
		m_tagText.setText(p_config.getString(TagTransportConstants.TAG_NAME_CONFIG, ""));      
	}

	@Override
	public void setEnabled(final boolean p_enable) {


		if (m_tagText != null) {
			m_tagText.setEnabled(p_enable);
		}

	}	
	
	protected JComponent getEditorComponent() {
		return m_component;
	}

	private JPanel X_getSubjectPanel() {

		JPanel subjPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		subjPanel.setLayout(gridbag);
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		// The label sits in column 0 and takes no extra width when the panel grows.
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 0;


		JLabel queueLabel = new JLabel(TagTransportConstants.TAG_NAME_LABEL);
		gridbag.setConstraints(queueLabel, c);
		subjPanel.add(queueLabel);

		// The field in column 1 takes all spare width, because its weightx is 1.0 against the
		// label's 0, and it stretches to fill it.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 1;
		gridbag.setConstraints(m_tagText, c);
		subjPanel.add(m_tagText); 
		
		return subjPanel;
	}
	private void X_paintPanel() {       
		m_component.setLayout(new BorderLayout());
		m_component.add(this.X_getSubjectPanel(), BorderLayout.CENTER);

		// Validate lays out the newly added children before repaint draws them.
		m_component.validate();
		m_component.repaint();
	}

}
