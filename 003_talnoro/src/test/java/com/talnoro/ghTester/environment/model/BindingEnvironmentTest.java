/*
 * Saves one environment's bindings to an in-memory XML config and restores them into a second
 * environment that already has a binding of its own.
 */
package com.talnoro.ghTester.environment.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

/** An environment's bindings saved and restored, as the environment resource saves and loads them. */
class BindingEnvironmentTest {

	@Test
	void restoringAnEnvironmentKeepsOnlyTheSavedBindings() {
		final BindingEnvironment saved = new BindingEnvironment();
		saved.addBinding("logical-queue", "physical-queue-2");
		final Config config = new SimpleXMLConfig();
		saved.saveState(config);

		final BindingEnvironment environment = new BindingEnvironment();
		// A binding that is not in the saved config, which restoreState must drop.
		environment.addBinding("logical-database", "physical-database-1");
		environment.restoreState(config);

		// Only the saved queue binding is left after the restore.
		assertEquals(Collections.singletonMap("logical-queue", "physical-queue-2"), environment.getBindings());
	}
}
