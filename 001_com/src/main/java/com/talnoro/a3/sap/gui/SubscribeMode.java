package com.talnoro.a3.sap.gui;

/** The operation of the SAP GUI user. */
public enum SubscribeMode {

	/** User's input is <i>ignored</i>, and SAP GUI is only watched/logged. */
	WATCH,
	
	/** User's input is <i>recorded and sent</i> to SAP GUI. */
	PARTICIPATE
}
