/*
 * getUDDIDisplayName takes the segment after the final colon of a key that starts with "uddi:", in
 * either case. It gives null when that segment is empty, when the key uses another scheme, or when
 * the key is null.
 */
package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SchemaUtilsTest {

	@Test
	void aWsdlTakenFromARegistryIsNamedByTheNameItsUddiKeyEndsWith() {
		assertEquals("orderbinding", SchemaUtils.getUDDIDisplayName("uddi:example.com:orderbinding"));
		assertEquals("b", SchemaUtils.getUDDIDisplayName("UDDI:a:b"));
		assertNull(SchemaUtils.getUDDIDisplayName("uddi:example.com:"));
		assertNull(SchemaUtils.getUDDIDisplayName("urn:example:orderbinding"));
		assertNull(SchemaUtils.getUDDIDisplayName(null));
	}
}
