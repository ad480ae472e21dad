package com.talnoro.ghTester.bpm.gui;

import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The editor of an {@link IconizedItemsComboBox}: the icon of the identity type beside a tag-aware text
 * field. The item it gives back is the text typed with the type of the item last set, a single user when none
 * was. As with {@link TagAwareComboBoxEditor}, no action events are sent.
 */
public class IconizedTagAwareComboBoxEditor implements ComboBoxEditor {

	private final JPanel m_panel = new JPanel(new BorderLayout());
	private final JLabel m_icon = new JLabel();
	private final ScrollingTagAwareTextField m_textField;
	private BPMIdentityType m_type = BPMIdentityType.SINGLE_USER;

	public IconizedTagAwareComboBoxEditor(TagDataStore tds) {
		m_textField = new ScrollingTagAwareTextField(tds);
		m_textField.setBorder(BorderFactory.createEmptyBorder());
		m_textField.getTextComponent().setBorder(BorderFactory.createEmptyBorder());
		m_icon.setIcon(m_type.getIcon());
		m_panel.add(m_icon, BorderLayout.WEST);
		m_panel.add(m_textField, BorderLayout.CENTER);
	}

	@Override
	public Component getEditorComponent() {
		return m_panel;
	}

	@Override
	public void setItem(Object anObject) {
		// A null item is ignored and the previous text stays.
		if (anObject instanceof IconizedComboItem) {
			IconizedComboItem item = (IconizedComboItem) anObject;
			if (item.getType() != null) {
				m_type = item.getType();
			}
			m_textField.setText(item.getText());
		} else if (anObject != null) {
			m_textField.setText(anObject.toString());
		}
		m_icon.setIcon(m_type.getIcon());
	}

	@Override
	public Object getItem() {
		return new IconizedComboItem(m_textField.getText(), m_type);
	}

	@Override
	public void selectAll() {
		m_textField.getTextComponent().selectAll();
	}

	@Override
	public void addActionListener(ActionListener l) {
	}

	@Override
	public void removeActionListener(ActionListener l) {
	}

	public void setToolTipText(String text) {
		m_textField.setToolTipText(text);
		m_icon.setToolTipText(text);
	}
}
