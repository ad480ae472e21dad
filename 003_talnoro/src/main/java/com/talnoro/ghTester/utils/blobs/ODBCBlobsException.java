package com.talnoro.ghTester.utils.blobs;

/**
 * An exception thrown where there is a problem accessing the database.
 *
 */
public class ODBCBlobsException extends Exception {

	public ODBCBlobsException(String msg) {
		super(msg);
	}

	/**
	 * Lets a failure to link the native library carry the original error as its cause.
	 */
	public ODBCBlobsException(String msg, UnsatisfiedLinkError e) {
		super(msg, e);
	}
}
