package com.talnoro.utils.genericGUI.comboboxes;

import javax.swing.JComboBox;

/**
 * An editable combo box over a most-recently-used list.
 */
public class MRUComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	public MRUComboBox(MRUComboBoxModel model) {
		super(model);
		setEditable(true);
	}

	@Override
	public MRUComboBoxModel getModel() {
		return (MRUComboBoxModel) super.getModel();
	}
}
