/*
 * Checks that only the host part of a URL is punycode-converted and back, while user info, port
 * and query keep their text, and that a placeholder host passes through unchanged.
 */
package com.talnoro.utils.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IDNUtilsTest {

	@Test
	void onlyTheHostOfAUrlIsConverted() {
		final String url = "jdbc:mysql://user@b\u00fccher.example:3306/db?x=\u00fc";
		final String encoded = IDNUtils.encodeHostWithinURI(url);
		assertEquals("jdbc:mysql://user@xn--bcher-kva.example:3306/db?x=\u00fc", encoded);
		assertEquals(url, IDNUtils.decodeHostWithinURI(encoded));
		assertEquals("%%DB_HOST%%", IDNUtils.encodeHost("%%DB_HOST%%"));
	}
}
