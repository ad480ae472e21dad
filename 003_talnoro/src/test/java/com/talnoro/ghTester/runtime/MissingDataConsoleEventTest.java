/*
 * Round-trips a missing-data warning through ConsoleEventFactory's serialize and deserialize, then
 * serializes the read events again. The test checks that the data set path survives into the
 * stored text as a dataset attribute. The anonymous descriptor supplies the same fixed action
 * details when the event is created and in the deserialise context.
 */
package com.talnoro.ghTester.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;

/**
 * A missing-data event stored with the results is read back with the data set its quick fix adds
 * the missing values to.
 */
class MissingDataConsoleEventTest {

	@Test
	void theDataSetIsReadBackFromTheStoredConsole() {
		final Map<String, String> missing = new LinkedHashMap<String, String>();
		missing.put("customer", "Bob");
		missing.put("account", "42");
		// The missing values are kept in insertion order, and the event carries test id "test-1"
		// and the data set path.
		final MissingDataConsoleEvent event = new MissingDataConsoleEvent(ConsoleEventType.WARNING, "No row matched", DESCRIPTOR, "test-1", "datasets/customers", missing);

		final List<ConsoleEvent> read = new ArrayList<ConsoleEvent>();
		// Deserializing appends to the given list; the context repeats the descriptor and test id
		// the event was made with, and leaves its other two values null.
		ConsoleEventFactory.deserialize(read, ConsoleEventFactory.serialize(Collections.<ConsoleEvent>singletonList(event)),
				new ConsoleEventDeserialiseContext(DESCRIPTOR, "test-1", null, null));

		assertEquals(1, read.size());
		// Serializing what was read, rather than asking the event, shows that the data set path
		// came through deserialisation.
		final String stored = new String(ConsoleEventFactory.serialize(read), StandardCharsets.UTF_8);
		assertTrue(stored.contains("dataset=\"datasets/customers\""), stored);
	}

	/**
	 * Every method returns a constant, and the business description is empty.
	 */
	private static final ActionDefinitionDescriptor DESCRIPTOR = new ActionDefinitionDescriptor() {
		@Override
		public String getTechnicalDescription() {
			return "Lookup customers";
		}

		@Override
		public String getBusinessDescription() {
			return "";
		}

		@Override
		public String getDisplayType() {
			return "Test Data Lookup";
		}

		@Override
		public String getID() {
			return "action-1";
		}

		@Override
		public String getLogType() {
			return "lookup";
		}
	};
}
