/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** The definition of a segment of an IDoc type: its fields and its child segments. */
public interface IDocSegmentMetaData {

	String getIDocType();

	String getIDocTypeExtension();

	String getSystemRelease();

	String getApplicationRelease();

	/** The segment type, for example E1MARAM. */
	String getType();

	/** The same as getType. */
	String getName();

	/** The segment definition, for example E2MARAM005. */
	String getDefinition();

	String getDescription();

	int getHierarchyLevel();

	int getMinOccurrence();

	int getMaxOccurrence();

	IDocRecordMetaData getRecordMetaData();

	IDocSegmentMetaData getParent();

	IDocSegmentMetaData[] getChildren();

	IDocSegmentMetaData getChildByType(String type);
}
