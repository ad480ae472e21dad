package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.utils.NumericSet;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits the occurrences of a node as a list of numbers and ranges, such as "1,3-5". A blank text
 * is taken; any other text that is no such list is refused with a warning over the panel, and the
 * editor stays open until it is mended or the edit is cancelled.
 */
class NumberListCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	private final StructureConfigurationPanel m_panel;

	NumberListCellEditor(final StructureConfigurationPanel panel) {
		super(new JTextField());
		m_panel = panel;
		setClickCountToStart(1);
	}

	@Override
	public boolean stopCellEditing() {
		final String text = ((JTextField) getComponent()).getText();
		if (text != null && !text.trim().isEmpty()) {
			try {
				new NumericSet(text);
			} catch (final IllegalArgumentException e) {
				GeneralGUIUtils.showWarning(e.getMessage(), m_panel);
				return false;
			}
		}
		return super.stopCellEditing();
	}
}
