/*
 * Ties each certificate authority key size to a base name, from which the certificate and key
 * store file names are built by adding an extension.
 */
package com.talnoro.ghTester.project;

/**
 * Represents the Certificate Authority resources within a project
 */
public enum ProjectCertificateAuthority {
	KEY_1024_BITS("greenhat"), KEY_2048_BITS("greenhat2048");
	
	private final String base;

	private ProjectCertificateAuthority(String base) {
		this.base = base;
	}

	public String getBaseName() {
		return base;
	}

	public String getCertificateName() {
		return base + ".cer";
	}

	/**
	 * Shares the base name with getCertificateName, so each constant names a matching certificate
	 * and key store pair.
	 */
	public String getKeyStoreName() {
		return base + ".jks";
	}
}
