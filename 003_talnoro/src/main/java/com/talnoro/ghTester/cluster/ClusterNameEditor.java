/*
 * A text field that keeps a ClusterModel's name in step with its text. It starts with the model's
 * current name, and on every insert, removal or attribute change in its document it pushes the
 * full current text to setName.
 */
package com.talnoro.ghTester.cluster;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ClusterNameEditor extends JTextField implements DocumentListener {
	
	private final ClusterModel m_model;

	public ClusterNameEditor(ClusterModel model) {
		super(model.getName());
		m_model = model;
		getDocument().addDocumentListener(this);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		m_model.setName(getText());
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		m_model.setName(getText());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		m_model.setName(getText());
	}
}
