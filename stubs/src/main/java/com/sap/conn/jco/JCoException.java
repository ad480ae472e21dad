/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** A failure of a JCo call, with its group and key. */
public class JCoException extends Exception {
	public static final int JCO_ERROR_COMMUNICATION = 102;
	public static final int JCO_ERROR_LOGON_FAILURE = 103;
	public static final int JCO_ERROR_SYSTEM_FAILURE = 104;
	public static final int JCO_ERROR_APPLICATION_EXCEPTION = 123;
	public static final int JCO_ERROR_RESOURCE = 106;
	public static final int JCO_ERROR_FUNCTION_NOT_FOUND = 128;
	public static final int JCO_ERROR_CONFIGURATION = 152;
	public static final int JCO_ERROR_ILLEGAL_TID = 135;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message) {
		super(message);
		this.group = group;
		this.key = key;
	}

	public JCoException(int group, String message) {
		this(group, null, message);
	}

	public int getGroup() {
		return group;
	}

	public String getKey() {
		return key;
	}
}
