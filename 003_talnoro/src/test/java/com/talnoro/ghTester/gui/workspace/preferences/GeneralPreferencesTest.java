/*
 * Builds the General preferences page, finds the log-all check box by its message text and the
 * text field next to it, types a limit and fires the field's action, then checks that the box
 * stays clear and the field stays editable.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The General page of the workspace preferences. */
class GeneralPreferencesTest {

	@Test
	void aFilteredLogLimitEnteredLeavesLogAllClear() {
		// Clears the stored log-all preference first, because the workspace preferences come from
		// a shared instance whose value would otherwise carry over into this page.
		WorkspacePreferences.getInstance().setPreference("FilterLoop.maxNumberOfLog.LOG_ALL", (String) null);
		final JCheckBox logAll = checkBoxIn(new GeneralPreferences().getComponent(), GHMessages.GeneralPreferences_logAll);
		JTextField count = null;
		// The count field is the last text field among the check box's siblings; if there is none,
		// count stays null and setText throws.
		for (final Component c : logAll.getParent().getComponents()) {
			if (c instanceof JTextField) {
				count = (JTextField) c;
			}
		}

		count.setText("25");
		// postActionEvent fires the field's action listeners as if Enter were pressed, which
		// commits the typed value.
		count.postActionEvent();

		assertFalse(logAll.isSelected());
		assertTrue(count.isEnabled());
	}

	/**
	 * Searches the component tree depth first and returns the first check box whose text equals
	 * the given text, or null when none matches.
	 */
	private static JCheckBox checkBoxIn(final Component component, final String text) {
		if (component instanceof JCheckBox && text.equals(((JCheckBox) component).getText())) {
			return (JCheckBox) component;
		}
		if (component instanceof Container) {
			for (final Component child : ((Container) component).getComponents()) {
				final JCheckBox box = checkBoxIn(child, text);
				if (box != null) {
					return box;
				}
			}
		}
		return null;
	}
}
