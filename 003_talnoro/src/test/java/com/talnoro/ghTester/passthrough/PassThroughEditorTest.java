/*
 * Registers a pass-through factory for this test's template type that offers only the delay
 * behaviour, then builds an editor for a step of that type and finds the first text component in
 * it. The test types a delay, saves, types another value without saving, and checks that the step
 * still holds the saved value.
 */
package com.talnoro.ghTester.passthrough;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** The editor of a stub's pass-through step. */
class PassThroughEditorTest {

	/**
	 * This value ties the step's properties to the factory registered below.
	 */
	private static final String TEMPLATE_TYPE = "pass_through_editor_test";

	@Test
	void anEditAfterASaveReachesTheStepOnlyWithTheNextSave() {
		PassThroughFactory.register(new PassThroughFactory() {
			@Override
			public String[] getSupportedTemplateTypes() {
				return new String[] { TEMPLATE_TYPE };
			}

			@Override
			public List<PassThroughBehaviour> getSupportedBehaviours() {
				// DELAY is the only behaviour offered; the test takes the first text component in
				// the editor to be the delay field.
				return Arrays.asList(PassThroughBehaviour.DELAY);
			}

			@Override
			protected SimulateErrorProperties getSimulateErrorProperties() {
				// Both simulate-error hooks return null.
				return null;
			}

			@Override
			protected JComponent getSimulateErrorEditComponent(final SimulateErrorProperties properties, final TagDataStore tdi) {
				return null;
			}
		});
		final PassThroughActionDefinition step = new PassThroughActionDefinition(null);
		step.setProperties(new PassThroughProperties(TEMPLATE_TYPE));
		final PassThroughEditor editor = new PassThroughEditor(step);
		// getComponent(null) builds the editor's UI, and textIn takes the first text component in
		// depth-first order.
		final JTextComponent delay = textIn(editor.getComponent(null));

		delay.setText("100");
		editor.doSave();
		// The second edit is not followed by doSave, so the step must still hold "100".
		delay.setText("200");

		assertEquals("100", step.getProperties().getBehaviourProperties().getDelay());
	}

	/**
	 * Searches depth first and returns the first JTextComponent, or null if the tree holds none.
	 */
	private static JTextComponent textIn(final Component component) {
		if (component instanceof JTextComponent) {
			return (JTextComponent) component;
		}
		if (component instanceof Container) {
			for (final Component child : ((Container) component).getComponents()) {
				final JTextComponent text = textIn(child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
