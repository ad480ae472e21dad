/*
 * XORs each password character with a four-entry key cycled from a seed offset, then writes the
 * seed as four hex digits followed by each result as two big-endian bytes in hex; decrypt reverses
 * this, and subclasses may override getSeed.
 */
package com.talnoro.ghtester.rqm.execution.password;

import com.talnoro.utils.GeneralUtils;

public class DefaultEncryptAlgorithm implements EncryptAlgorithm {

	// XOR key applied to the password characters
	char[] enc = { 0x0001, 0x0002, 0x0003, 0x0004 };

	@Override
	public String decrypt(String password) throws InvalidPasswordException {
		// The first four characters hold the seed, and an even length keeps the hex payload in
		// whole bytes.
		if ( password.length() < 4 || password.length() % 2 != 0 ) {
			throw new InvalidPasswordException("Not enough characters in password");
		}

		// first 4 characters are the hex seed, the rest are the hex-encoded characters
		int index = (char) Integer.parseInt(password.substring(0, 4), 16);
		byte[] bytes = GeneralUtils.fromHex(password.substring(4, password.length()));
		char[] pwd_chars = new char[bytes.length / 2];

		for (int i = 0; i < pwd_chars.length; i++) {
			pwd_chars[i] = (char) ((toUnsignedInt(bytes[i * 2])) << 8 | (toUnsignedInt(bytes[(i * 2) + 1])));
		}
		for (int i = 0; i < pwd_chars.length; i++) {
			// Seed 5 starts at enc[1], matching encrypt, so the second XOR undoes the first.
			pwd_chars[i] = (char) (pwd_chars[i] ^ enc[index % enc.length]);
			index++;
		}

		return new String(pwd_chars);
	}

	@Override
	public String encrypt(String password) {
		char[] pwd_chars = new char[password.length()];
		password.getChars(0, password.length(), pwd_chars, 0);

		char seed = getSeed();
		int index = (int) seed;
		for ( int i = 0; i<pwd_chars.length; i++) {
			pwd_chars[i] = (char) (pwd_chars[i] ^ enc[index % enc.length]);
			index++;
		}

		String out = Integer.toHexString(seed);
		// Left-pads to four digits, e.g. seed 0x1a gives "001a".
		out = "0000".substring(0, 4 - out.length()) + out;
		
		byte[] bytes = new byte[pwd_chars.length*2];

		for (int i = 0; i < bytes.length; i += 2) {
			bytes[i] = (byte) ((pwd_chars[i / 2] & 0xFF00) >> 8);
			bytes[i + 1] = (byte) (pwd_chars[i / 2] & 0x00FF);
		}
		out += GeneralUtils.toHex(bytes);

		return out;
	}

	
	protected char getSeed() {
		// Stays below 0xFFFF, so it always fits in four hex digits.
		return (char) (Math.random() * 0xFFFF);
	}

	@Override
	public String getId() {
		return "com.talnoro.1";
	}

	private int toUnsignedInt(byte b) {
		if ( b < 0 ) {
			return 256 + b;
		}
		return b;
	}
}
