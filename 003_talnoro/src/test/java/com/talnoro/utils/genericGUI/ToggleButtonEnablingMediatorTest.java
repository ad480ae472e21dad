/*
 * Builds a small editor panel and checks that an AND mediator enables the panel's components only
 * while the driving check box is selected. The check box itself stays usable. A component re-added
 * with a rule is enabled only when that rule also holds.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ToggleButtonEnablingMediatorTest {

	@Test
	void aContainerFollowsItsCheckBoxWhichStaysUsableAndARuleNarrowsOneComponent() {
		JCheckBox enabled = new JCheckBox();
		JTextField name = new JTextField();
		JTextField publish = new JTextField();
		JPanel inner = new JPanel();
		inner.add(name);
		JPanel editor = new JPanel();
		editor.add(enabled);
		editor.add(inner);
		editor.add(publish);
		AtomicBoolean projectChosen = new AtomicBoolean();

		ToggleButtonEnablingMediator.createANDMediator()
				.addButton(enabled)
				.addContainer(editor)
				.removeComponent(publish)
				.addComponent(publish, b -> b && projectChosen.get());

		assertFalse(name.isEnabled());
		assertTrue(enabled.isEnabled(), "the check box that drives the panel is not in it");
		enabled.setSelected(true);
		assertTrue(name.isEnabled());
		assertFalse(publish.isEnabled());
		projectChosen.set(true);
		// Toggling the box off and on makes the mediator apply the rule again with the new flag.
		enabled.setSelected(false);
		enabled.setSelected(true);
		assertTrue(publish.isEnabled());
	}
}
