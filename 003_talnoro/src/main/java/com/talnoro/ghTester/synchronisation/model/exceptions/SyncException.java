/*
 * Checked exception for synchronisation failures that carries the ID of the sync source involved
 * alongside the usual message and cause; each constructor stores that ID for getSyncSourceID.
 */
package com.talnoro.ghTester.synchronisation.model.exceptions;

public class SyncException extends Exception {
	
	private final String m_syncSourceID;

	public SyncException(String syncSourceID, String message, Throwable cause) {
		super(message, cause);
		m_syncSourceID = syncSourceID;
	}

	public SyncException(String syncSourceID, Throwable cause) {
		super(cause);
		m_syncSourceID = syncSourceID;
	}

	public SyncException(String syncSourceID, String message) {
		super(message);
		m_syncSourceID = syncSourceID;
	}
	
	public String getSyncSourceID() {
		return m_syncSourceID;
	}

}
