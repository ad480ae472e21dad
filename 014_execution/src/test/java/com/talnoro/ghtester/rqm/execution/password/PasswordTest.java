/*
 * Checks that Password round-trips a plain text with a space and a non-ASCII character through its
 * encrypted form, with the default algorithm and with an explicitly named one, and that an unknown
 * algorithm id is refused both when encrypting and when parsing.
 */
package com.talnoro.ghtester.rqm.execution.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordTest {

	@Test
	void anEncryptedPasswordDecryptsToThePlainText() throws Exception {
		Password password = new Password();
		password.setPassword("s3cret \u00e9!");

		String encrypted = password.getEncryptedPassword();

		assertTrue(Password.isEncrypted(encrypted));
		assertEquals("s3cret \u00e9!", new Password(encrypted).getPassword());
		assertEquals("s3cret \u00e9!", new Password(password.getEncryptedPassword("com.talnoro.2")).getPassword());
	}

	@Test
	void anUnknownAlgorithmIdIsRefused() {
		Password password = new Password();
		password.setPassword("s3cret");

		assertThrows(UnknownAlgorithmException.class, () -> password.getEncryptedPassword("com.talnoro.none"));
		// The constructor refuses an encrypted form that names an unknown id with the same
		// exception.
		assertThrows(UnknownAlgorithmException.class, () -> new Password("#com.talnoro.none!0000"));
	}
}
