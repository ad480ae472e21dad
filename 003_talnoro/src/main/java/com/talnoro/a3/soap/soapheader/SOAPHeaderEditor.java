package com.talnoro.a3.soap.soapheader;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Edits the SOAP headers extension of a message's node processor: whether the headers that the
 * extension holds are written into the message.
 */
public class SOAPHeaderEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JCheckBox m_enabled = new JCheckBox("Write the SOAP headers into the message");
	private NodeProcessorExtension m_extension;

	public SOAPHeaderEditor() {
		super(new BorderLayout());
		add(m_enabled, BorderLayout.NORTH);
		m_enabled.setEnabled(false);
		m_enabled.addActionListener(e -> {
			if (m_extension != null) {
				m_extension.setEnabled(m_enabled.isSelected());
			}
		});
	}

	/** Edits that extension. */
	public void setNodeExtension(final NodeProcessorExtension extension) {
		m_extension = extension;
		m_enabled.setEnabled(extension != null);
		m_enabled.setSelected(extension != null && extension.isEnabled());
	}

	/** @return the extension, as edited */
	public NodeProcessorExtension getNodeExtension() {
		return m_extension;
	}
}
