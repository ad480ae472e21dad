/*
 * Checks that saving a renamed timed section in its editor tells the end action linked to the
 * begin action, after the new name is stored. Both actions go into one test's action tree and know
 * that test. The end action gets a listener, a new name is typed into the editor's text field, and
 * the editor saves.
 */
package com.talnoro.ghTester.resources.gui.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jidesoft.swing.JideSwingUtilities;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.resources.timing.BeginTimedSectionActionDefinition;
import com.talnoro.ghTester.resources.timing.EndTimedSectionActionDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** A timed section renamed in its editor and saved. */
class BeginTimedSectionEditorTest {

	@Test
	void theLinkedEndActionsAreToldOfTheNewName() {
		final TestDefinition test = new TestDefinition(null);
		final BeginTimedSectionActionDefinition begin = new BeginTimedSectionActionDefinition(null);
		begin.setSectionName("login");
		final EndTimedSectionActionDefinition end = new EndTimedSectionActionDefinition(null);
		end.setLinkedActionId(begin.getID());
		for (final ActionDefinition action : List.of(begin, end)) {
			test.getActionTree().addChild(action.getRoot());
			action.setContainingTest(test);
		}
		final List<String> seen = new ArrayList<>();
		// The listener reads the begin action's name at the moment it is told, so the list also
		// shows whether the name was stored before the notice went out.
		end.addEditableResourceListener(e -> seen.add(begin.getSectionName()));

		final BeginTimedSectionEditor editor = new BeginTimedSectionEditor(begin);
		((JTextField) JideSwingUtilities.getDescendantOfClass(JTextField.class, editor.getComponent(null))).setText("checkout");
		editor.doSave();

		// Exactly one entry is expected, so the end action must be told once per save.
		assertEquals(List.of("checkout"), seen, "the linked end action hears of the save with the new name stored");
	}
}
