package com.talnoro.ssh;

/**
 * Where and as whom an SSH connection logs on: a password, or a private key and its passphrase.
 */
public interface SSHConnectionParameters {

	String getHost();

	int getPort();

	String getUser();

	/**
	 * @return the password, or null
	 */
	String getPassword();

	/**
	 * @return the passphrase of the private key, or null
	 */
	String getPassphrase();

	/**
	 * @return the private key (PEM or OpenSSH format), or null to log on with the password
	 */
	byte[] getPrivateKey();

	/**
	 * @return a name for the private key, such as its file name
	 */
	String getPrivateKeyName();
}
