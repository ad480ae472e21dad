package com.talnoro.ghtester.rqm.execution.password;

import java.util.HashMap;

/**
 * Password encryption utility. This supports encryption and decryption using 1
 * or more algorithms, referenced by their unique ID string. To register an
 * algorithm use the {@link Password#addAlgorithm} method. The algorithm
 * which will be used to encrypt passwords is either specified by the system
 * property com.talnoro.enc.alg or is the first one added using the add method.
 * 
 */
public class Password {

	private static final String ALG_ID_START = "#";
	private static final String ALG_ID_END = "!";
	private static HashMap<String, EncryptAlgorithm> s_algorithms;

	private static String s_defaultAlgorithm = System.getProperty("com.talnoro.enc.alg");

	/** Registers the built-in algorithms */
	static {
		s_algorithms = new HashMap<String, EncryptAlgorithm>();
		addAlgorithm(new DefaultEncryptAlgorithm());
		addAlgorithm(new FixedSeedEncryptionAlgorithm());
	}

	
	/**
	 * Add an algorithm to the list used for encryption/decryption. The first
	 * algorithm registered will be used as the encryption algorithm if not
	 * specified.
	 * 
	 * @param alg The encryption algorithm to add.
	 */
	public static void addAlgorithm(EncryptAlgorithm alg) {
		if (s_defaultAlgorithm == null) {
			s_defaultAlgorithm = alg.getId();
		}
		s_algorithms.put(alg.getId(), alg);
	}

	/**
	 * Check whether this string is encrypted or plain text.
	 * 
	 * @param pwd The password to check
	 * @return <code>true</code> if the password has been encrypted
	 */
	public static boolean isEncrypted(String pwd) {
		if (pwd.startsWith(ALG_ID_START) && pwd.indexOf(ALG_ID_END) != -1) {
			return true;
		} else {
			return false;
		}
	}

	@Deprecated
	private String m_password;
	private String m_encryptedPassword;

	/**
	 * Create an empty (unencrypted) password.
	 */
	public Password() {
		m_password = "";
		m_encryptedPassword = null;
	}

	/**
	 * Create a password object using an encrypted password. The encrypted
	 * password is broken into an algorithm identifier and the associated
	 * encrypted password.
	 * 
	 * @param encryptedPassword
	 *            The encrypted password
	 * @throws UnknownAlgorithmException If the algorithm cannot be identified
	 * @throws InvalidPasswordException If the password is not valid
	 */
	public Password(String encryptedPassword) throws UnknownAlgorithmException, InvalidPasswordException {
		m_encryptedPassword = encryptedPassword;
		m_password = decryptPassword(encryptedPassword);
	}

	/**
	 * @return the plain text decrypted password
	 */
	public String getPassword() {
		return m_password;
	}

	/**
	 * Set this password to be the supplied plain text password. The encrypted
	 * form will only be generated the next time
	 * {@link Password#getEncryptedPassword} is invoked.
	 * 
	 * @param password The clear text password.
	 */
	public void setPassword(String password) {
		m_password = password;
		m_encryptedPassword = null;
	}

	/**
	 * @return the encrypted password.
	 * @throws UnknownAlgorithmException if the default encryption algorithm cannot be found.
	 */
	public String getEncryptedPassword() throws UnknownAlgorithmException {
		if (m_encryptedPassword == null) {
			m_encryptedPassword = getEncryptedPassword(s_defaultAlgorithm);
		}
		return m_encryptedPassword;
	}

	/** The plain text of an encrypted password. */
	public static String decrypt(String encryptedPassword) throws UnknownAlgorithmException, InvalidPasswordException {
		return new Password(encryptedPassword).getPassword();
	}

	/** The plain text of an encrypted password, or the text as given when it does not decrypt. */
	public static String safeDecrypt(String text) {
		try {
			return decrypt(text);
		} catch (UnknownAlgorithmException | InvalidPasswordException e) {
			return text;
		}
	}

	/** The password encrypted with the default algorithm. */
	public static String encrypt(String password) {
		Password p = new Password();
		p.setPassword(password);
		return p.getEncryptedPassword();
	}

	/** The password encrypted with the default algorithm, unless it is encrypted already. */
	public static String safeEncrypt(String password) {
		return isEncrypted(password) ? password : encrypt(password);
	}

	/**
	 * Get the encrypted password, using the specified algorithm.
	 * 
	 * @param algorithm
	 *            an unique identifier for an encryption algorithm
	 * @return an encrypted form of this password using the specified algorithm
	 * @throws UnknownAlgorithmException if the algorithm is not registered
	 */
	public String getEncryptedPassword(String algorithm) throws UnknownAlgorithmException {

		if (m_encryptedPassword == null) {
			// nothing to do
		} else {
			String alg = getAlgorithm(m_encryptedPassword);
			if (alg.equals(algorithm)) {
				// no work needed as already encrypted with specified algorithm
				return m_encryptedPassword;
			}
		}

		// otherwise we need to add the algorithm id
		EncryptAlgorithm encAlg = s_algorithms.get(algorithm);
		if (encAlg == null) {
			throw new UnknownAlgorithmException("Algorithm " + algorithm + " is not registered");
		}
		
		m_encryptedPassword = ALG_ID_START + encAlg.getId() + ALG_ID_END + encAlg.encrypt(m_password);

		return m_encryptedPassword;
	}


	/**
	 * Decrypt the password
	 * 
	 * @param pwd the password in its encrypted form
	 * @return the decrypted password
	 * @throws UnknownAlgorithmException if the algorithm used to encrypt the password cannot be found.
	 * @throws InvalidPasswordException if the encrypted password is not valid.
	 */
	private String decryptPassword(String pwd) throws UnknownAlgorithmException, InvalidPasswordException {

		if (pwd == null) {
			throw new InvalidPasswordException("Password specified was <null>");
		}

		String alg = getAlgorithm(pwd);
		EncryptAlgorithm encAlg = s_algorithms.get(alg);
		if (encAlg == null) {
			throw new UnknownAlgorithmException("Algorithm " + alg + " is not registered");
		}

		String pwdStr = pwd.substring(pwd.indexOf(ALG_ID_END) + 1, pwd.length());

		return encAlg.decrypt(pwdStr);
	}

	/**
	 * Get the algorithm used to encrypt the string.
	 * 
	 * @throws UnknownAlgorithmException if the string carries no algorithm identifier
	 */
	private String getAlgorithm(String pwd) throws UnknownAlgorithmException {
		if (pwd.startsWith(ALG_ID_START) && pwd.indexOf(ALG_ID_END) >= 0) {
			return pwd.substring(1, pwd.indexOf(ALG_ID_END));
		} else {
			throw new UnknownAlgorithmException("Could not determine algorithm used to encode password");
		}
	}
}
