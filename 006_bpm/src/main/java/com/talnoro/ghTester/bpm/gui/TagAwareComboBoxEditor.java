/*
 * Adapts a scrolling tag-aware text field to the ComboBoxEditor contract, so a combo box edits its
 * value as tag-aware text; the edited value is the field's plain text, and the add and remove
 * listener calls register nothing.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;

public class TagAwareComboBoxEditor implements ComboBoxEditor {
	private final ScrollingTagAwareTextField m_tagAwareTextField;

	public TagAwareComboBoxEditor(ScrollingTagAwareTextField tagAwareTextField) {
		m_tagAwareTextField = tagAwareTextField;
		// Both the wrapper and its inner text component lose their borders, so the field blends
		// into the combo box frame instead of drawing a box inside it.
		m_tagAwareTextField.setBorder(BorderFactory.createEmptyBorder());
		m_tagAwareTextField.getTextComponent().setBorder(BorderFactory.createEmptyBorder());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void addActionListener(ActionListener l) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxEditor#getEditorComponent()
	 */
	@Override
	public Component getEditorComponent() {
		return m_tagAwareTextField;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxEditor#getItem()
	 */
	@Override
	public Object getItem() {
		// Returns the typed String, not the object passed to setItem, so the combo box receives
		// text as its edited value.
		return m_tagAwareTextField.getText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void removeActionListener(ActionListener l) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxEditor#selectAll()
	 */
	@Override
	public void selectAll() {
		m_tagAwareTextField.getTextComponent().selectAll();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
	 */
	@Override
	public void setItem(Object anObject) {
		// A null item leaves the current text unchanged instead of clearing the field.
		if (anObject != null) {
			m_tagAwareTextField.setText(anObject.toString());
		}
	}
}
