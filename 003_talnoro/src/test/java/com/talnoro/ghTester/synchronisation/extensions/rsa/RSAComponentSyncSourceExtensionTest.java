package com.talnoro.ghTester.synchronisation.extensions.rsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.documentation.Documentation;

import org.junit.jupiter.api.Test;

/**
 * A synced field is one line of a resource's description: a new value replaces that line only,
 * and the rest of the text the user wrote stays, on the first sync and on the next.
 */
class RSAComponentSyncSourceExtensionTest {

	@Test
	void aSyncedFieldLineIsReplacedAndTheRestOfTheDescriptionKept() {
		final Documentation docs = new Documentation(null);
		docs.setDescription("Orders service\nModel: orders-v1.emx\nOwned by the payments team\n");

		RSAComponentSyncSourceExtension.deriveDescription(docs, "Model: ", "Model: orders-v2.emx\n");
		assertEquals("Orders service\nModel: orders-v2.emx\nOwned by the payments team\n", docs.getDescription());

		RSAComponentSyncSourceExtension.deriveDescription(docs, "Model: ", "Model: orders-v2.emx\n");
		assertEquals("Orders service\nModel: orders-v2.emx\nOwned by the payments team\n", docs.getDescription(),
				"a second sync of the same value");
	}
}
