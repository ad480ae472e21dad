/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** A segment of an IDoc: field values and child segments. */
public interface IDocSegment {

	IDocDocument getDocument();

	IDocSegment getParent();

	String getType();

	IDocSegmentMetaData getSegmentMetaData();

	IDocRecordMetaData getRecordMetaData();

	int getNumFields();

	String getName(int index);

	Object getValue(int index) throws IDocConversionException;

	Object getValue(String name) throws IDocFieldNotFoundException;

	String getString(String name) throws IDocFieldNotFoundException;

	void setValue(String name, String value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException;

	void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException;

	int getNumChildren();

	IDocSegment getChild(int index);

	IDocSegment[] getChildren();

	IDocSegment[] getChildren(String type);

	/** Adds a child segment of the given type at its place among the children. */
	IDocSegment addChild(String type) throws IDocIllegalTypeException, IDocSyntaxException, IDocMetaDataUnavailableException;

	/** The data record (SDATA) of the segment: its field values at their offsets. */
	String getSData();
}
