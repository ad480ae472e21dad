/*
 * Checks that getAuthType follows the Kerberos flag until a type is set, and that validate asks
 * for each type's own settings. Clones of one valid BASIC connection are varied, which also shows
 * that changing a clone leaves the original untouched.
 */
package com.talnoro.ghtester.rqm.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.ghtester.rqm.common.RQMConnection.AuthType;

import org.junit.jupiter.api.Test;

/**
 * The authentication type of a connection comes from its settings, and each type needs its own settings.
 */
class RQMConnectionTest {

	@Test
	void authTypeFollowsTheKerberosFlagUnlessSet() {
		final RQMConnection conn = new RQMConnection();
		assertEquals(AuthType.BASIC, conn.getAuthType());
		conn.setUseKerberos(true);
		assertEquals(AuthType.KERBEROS, conn.getAuthType());
		conn.setAuthType(AuthType.SSLCERT);
		assertEquals(AuthType.SSLCERT, conn.getAuthType());
	}

	@Test
	void validateAsksForTheSettingsOfTheAuthType() {
		// BASIC with a null password fails validation; setting "pw" makes it pass.
		final RQMConnection basic = new RQMConnection("https://rqm.invalid/jazz/", "u", null, "p", false, null, AuthType.BASIC,
				null, null, null);
		assertThrows(RQMRuntimeException.class, basic::validate);
		basic.setPassword("pw");
		assertDoesNotThrow(basic::validate);

		final RQMConnection kerberos = basic.clone();
		kerberos.setUser(null);
		kerberos.setUseKerberos(true);
		// Clearing the type lets the Kerberos flag decide, and KERBEROS needs no user.
		kerberos.setAuthType(null);
		assertDoesNotThrow(kerberos::validate);

		final RQMConnection smartcard = basic.clone();
		smartcard.setAuthType(AuthType.SMARTCARD);
		assertThrows(RQMRuntimeException.class, smartcard::validate);
		smartcard.setSmartCardAlias("me");
		assertDoesNotThrow(smartcard::validate);
		// The clones were changed after copying, yet the original still reports BASIC.
		assertEquals(AuthType.BASIC, basic.getAuthType());
	}
}
