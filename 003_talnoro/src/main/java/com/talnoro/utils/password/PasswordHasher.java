package com.talnoro.utils.password;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * One-way hashes of project passwords: a hash is "salt:digest" (both Base64), where the digest
 * is SHA-256 over the salt and the UTF-8 password. Only a check against a hash is possible.
 */
public final class PasswordHasher {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int SALT_LENGTH = 16;

	private PasswordHasher() {
	}

	/** A new hash of the password, with a fresh salt. */
	public static String getHash(final char[] password) {
		final byte[] salt = new byte[SALT_LENGTH];
		RANDOM.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(digest(salt, password));
	}

	/** True when the password is the one the hash was made from; a null hash matches no password. */
	public static boolean isPasswordValid(final char[] password, final String hash) {
		if (hash == null) {
			return false;
		}
		final int colon = hash.indexOf(':');
		if (colon < 0) {
			return false;
		}
		try {
			final byte[] salt = Base64.getDecoder().decode(hash.substring(0, colon));
			final byte[] expected = Base64.getDecoder().decode(hash.substring(colon + 1));
			return MessageDigest.isEqual(expected, digest(salt, password == null ? new char[0] : password));
		} catch (final IllegalArgumentException e) {
			return false;
		}
	}

	private static byte[] digest(final byte[] salt, final char[] password) {
		final ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
		final byte[] bytes = Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(salt);
			md.update(bytes);
			return md.digest();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // every Java platform has SHA-256
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}
}
