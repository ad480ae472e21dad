/*
 * Checks that a PropertyLinkedTextField passes its text to its ResourceProperty's listeners. The
 * listener receives one PropertyChangeEvent carrying the property's name and the field's new text.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A property linked to a field, and those who listen to it. */
class ResourcePropertyTest {

	@Test
	void aListenerIsToldOfTheFieldsTextUnderThePropertysName() {
		final ResourceProperty property = new ResourceProperty() {
		};
		property.setName("host");
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		property.addPropertyChangeListener(events::add);
		final PropertyLinkedTextField field = new PropertyLinkedTextField(property);

		field.setText("example");
		// Runs the field's input verifier, as a focus change would. The count of 1 checked below
		// shows that setText and verification together fire exactly one event.
		field.getInputVerifier().verify(field);

		assertEquals(1, events.size());
		assertEquals("host", events.get(0).getPropertyName());
		assertEquals("example", events.get(0).getNewValue());
	}
}
