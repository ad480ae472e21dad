package com.talnoro.ghtester.rqm.execution.password;

/**
 * An encryption algorithm.
 * 
 */
public interface EncryptAlgorithm {

	/**
	 * @return the unique id of this algorithm. This may be used to distinguish
	 *         between 2 different versions of an algorithm.
	 */
	String getId();

	/**
	 * Encrypt the supplied password.
	 * 
	 * @param pwd
	 *            the password to encrypt
	 * @return the encrypted password
	 */
	String encrypt(String pwd);

	/**
	 * Decrypt an encrypted password.
	 * 
	 * @param encryptedPwd
	 *            the encrypted password
	 * @return the unencrypted password
	 * @throws InvalidPasswordException if the encrypted password cannot be decrypted
	 */
	String decrypt(String encryptedPwd) throws InvalidPasswordException;

}
