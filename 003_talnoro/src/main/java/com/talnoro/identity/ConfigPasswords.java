package com.talnoro.identity;

import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;

/**
 * Turns passwords into the encrypted form that is saved in configs, and back.
 */
final class ConfigPasswords {

	private ConfigPasswords() {
	}

	static String encrypt(String plain) {
		Password p = new Password();
		p.setPassword(plain == null ? "" : plain);
		try {
			return p.getEncryptedPassword();
		} catch (UnknownAlgorithmException e) {
			// the default algorithm is always registered
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain password, or "" if the saved form cannot be read
	 */
	static String decrypt(String saved) {
		if (saved == null || saved.isEmpty()) {
			return "";
		}
		try {
			return new Password(saved).getPassword();
		} catch (UnknownAlgorithmException | InvalidPasswordException e) {
			return "";
		}
	}
}
