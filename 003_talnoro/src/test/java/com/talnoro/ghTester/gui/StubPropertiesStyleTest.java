/*
 * Checks how StubProperties ties its style to the worker count. Four workers read as ONE_TO_ONE,
 * and choosing MANY_TO_ONE sets the workers to MANY_TO_ONE_WORKERS. That style survives saveState
 * and restoreState through a SimpleXMLConfig, and ONE_TO_ONE_LOOPING brings back DEFAULT_WORKERS.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.talnoro.config.SimpleXMLConfig;

class StubPropertiesStyleTest {

	@Test
	void styleFollowsWorkersAndBindingAndSurvivesSaveAndRestore() {
		StubProperties properties = new StubProperties();
		properties.setWorkers("4");
		assertEquals(StubStyle.ONE_TO_ONE, properties.getStyle());

		properties.setStyle(StubStyle.MANY_TO_ONE);
		assertEquals(StubProperties.MANY_TO_ONE_WORKERS, properties.getWorkers());
		SimpleXMLConfig config = new SimpleXMLConfig();
		properties.saveState(config);
		StubProperties restored = new StubProperties();
		// restored is a fresh instance, so its style can come only from what saveState wrote into
		// config.
		restored.restoreState(config);
		assertEquals(StubStyle.MANY_TO_ONE, restored.getStyle());

		// Leaving many-to-one gives the default worker count back, bound to connections.
		restored.setStyle(StubStyle.ONE_TO_ONE_LOOPING);
		assertEquals(StubProperties.DEFAULT_WORKERS, restored.getWorkers());
		assertEquals(StubStyle.ONE_TO_ONE_LOOPING, restored.getStyle());
	}
}
