/*
 * An editable combo box whose items are IconizedComboItem values, drawn by an icon renderer and
 * edited through a tag-aware editor. getText and getType read the current selection and return
 * null when nothing is selected.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.tags.TagDataStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

import org.apache.commons.lang.StringUtils;

public class IconizedItemsComboBox extends JComboBox {

	public IconizedItemsComboBox(TagDataStore tds) {
		setRenderer(new IconizedTagAwareCellRenderer());
		setEditor(new IconizedTagAwareComboBoxEditor(tds));
		setEditable(true);

		// we dont want the action emitted by the text field when the user
		// presses enter, which is the default binding for Swing actions
		getActionMap().put("enterPressed", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			}
		});
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    // The editor component is a separate Swing component, so it has to be toggled as well or
	    // it would stay editable while the combo box looks disabled.
	    getEditor().getEditorComponent().setEnabled(enabled);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		((IconizedTagAwareComboBoxEditor) getEditor()).setToolTipText(text);
	}

	@Override
	public IconizedComboItem getSelectedItem() {
		// The cast requires every selection to be an IconizedComboItem.
		return (IconizedComboItem) super.getSelectedItem();
	}

	public boolean isNotEmpty() {
		return StringUtils.isNotEmpty(getText());
	}

	public String getText() {
		if (getSelectedItem() == null)
			return null;
		return getSelectedItem().getText();
	}

	public BPMIdentityType getType() {
		if (getSelectedItem() == null)
			return null;
		return getSelectedItem().getType();
	}
}
