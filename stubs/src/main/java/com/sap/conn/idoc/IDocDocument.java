/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** An IDoc: a control record (EDI_DC40 fields) and a tree of segments under a root. */
public interface IDocDocument {

	IDocRepository getRepository();

	String getIDocType();

	String getIDocTypeExtension();

	String getSystemRelease();

	String getApplicationRelease();

	String getIDocNumber();

	void setIDocNumber(String number);

	String getMessageType();

	void setMessageType(String type);

	IDocSegment getRootSegment();

	int getFieldCount();

	/** The control record value of a field (such as DOCNUM, MESTYP, SNDPRN). */
	String getValue(String field) throws IDocFieldNotFoundException;

	void setValue(String field, String value) throws IDocFieldNotFoundException;
}
