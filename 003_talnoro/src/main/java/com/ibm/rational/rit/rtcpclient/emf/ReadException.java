package com.ibm.rational.rit.rtcpclient.emf;

/**
 * A server's answer could not be read as the model the client expected. It keeps the status and
 * the text of the answer.
 */
public class ReadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;
	private final String xml;

	public ReadException(String message, int status, String xml, Throwable cause) {
		super(message, cause);
		this.status = status;
		this.xml = xml;
	}

	/** @return the HTTP status of the answer */
	public int getStatus() {
		return status;
	}

	/** @return the text of the answer */
	public String getXML() {
		return xml;
	}
}
