/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** The fields of an IDoc segment's data record. */
public interface IDocRecordMetaData {

	String getName();

	int getNumFields();

	String getName(int index);

	int indexOf(String name);

	IDocDatatype getDatatype(int index);

	String getDescription(int index);

	int getLength(int index);

	int getOffset(int index);

	/** The length of the data record in characters. */
	int getRecordLength();
}
