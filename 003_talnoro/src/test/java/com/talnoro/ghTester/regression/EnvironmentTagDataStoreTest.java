package com.talnoro.ghTester.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;

/** Environment tags read from an environment that no project holds, as the bindings views read them. */
class EnvironmentTagDataStoreTest {

	@Test
	void secretReferenceWithoutProjectGivesItsKey() throws Exception {
		final DefaultPropertiesEnvironment environment = new DefaultPropertiesEnvironment();
		environment.setProperty("password", "secret://db-password", "");
		assertEquals("db-password", new EnvironmentTagDataStore(environment).getValue("password", null, null, null));
	}
}
