package com.talnoro.ghtester.rqm.execution.password;

/**
 * An encryption algorithm where the random seed component is maintained as a
 * fixed value. This means the same password will always create the same
 * encrypted string.
 */
public class FixedSeedEncryptionAlgorithm extends DefaultEncryptAlgorithm {

	private static final char FIXED_SEED = 0;

	@Override
	protected char getSeed() {
		return FIXED_SEED;
	}

	@Override
	public String getId() {
		return "com.talnoro.2";
	}
}
