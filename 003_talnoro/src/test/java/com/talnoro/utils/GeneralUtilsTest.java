/*
 * Checks string helpers of GeneralUtils: hex conversion, encrypting passwords for storage and
 * decrypting them, semicolon lists turned into sets, numbered unique ids, and URI text decoded for
 * display or encoded for URLs.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

class GeneralUtilsTest {

	@Test
	void hexRoundTripsAndRefusesBadInput() {
		final byte[] bytes = { 0, (byte) 0xAB, 0x7F, (byte) 0xFF };
		// Each byte becomes two uppercase digits with zero padding, so four bytes give eight
		// digits; fromHex also accepts lowercase and refuses an odd count of digits.
		assertEquals("00AB7FFF", GeneralUtils.toHex(bytes));
		assertArrayEquals(bytes, GeneralUtils.fromHex("00ab7fff"));
		assertThrows(IllegalArgumentException.class, () -> GeneralUtils.fromHex("ABC"));
	}

	@Test
	void storedPasswordsDecryptToThePlainText() {
		final String encrypted = GeneralUtils.getEncryptedPassword("s3cret");
		assertNotEquals("s3cret", encrypted);
		assertEquals("s3cret", GeneralUtils.getPlainTextPassword(encrypted));
		// Text that is not in the encrypted form comes back unchanged.
		assertEquals("plain", GeneralUtils.getPlainTextPassword("plain"));
	}

	@Test
	void semicolonListsBecomeSetsWithoutBlanks() {
		// Surrounding spaces and empty parts are dropped, and null input gives an empty array
		// rather than an error.
		assertEquals(new LinkedHashSet<>(Arrays.asList("start", "end")), GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(" start;;end ;")));
		assertEquals(0, GeneralUtils.splitOnSemiColon(null).length);
	}

	@Test
	void uniqueIdsNumberFromOne() {
		assertEquals("timer", GeneralUtils.uniqueId("timer", Arrays.asList("other")));
		// An unused base name comes back as it is; otherwise numbering starts at 1, and with
		// timer1 taken the result is timer2.
		assertEquals("timer2", GeneralUtils.uniqueId("timer", Arrays.asList("timer", "timer1")));
	}

	@Test
	void uriTextIsShownDecodedAndEncodedForUrls() {
		// For display, backslashes become slashes and %20 is decoded; for URLs, slashes stay while
		// a space becomes %20 and é becomes its UTF-8 bytes, %C3%A9.
		assertEquals("Logical/My Service/op", GeneralUtils.formatURIString("Logical\\My%20Service/op"));
		assertEquals("/My%20Service/%C3%A9", GeneralUtils.encodeURIString("/My Service/\u00e9"));
	}
}
