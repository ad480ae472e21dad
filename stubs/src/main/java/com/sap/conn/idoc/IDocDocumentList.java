/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** IDocs of one IDoc type. */
public interface IDocDocumentList extends Iterable<IDocDocument> {

	String getIDocType();

	String getIDocTypeExtension();

	String getSystemRelease();

	String getApplicationRelease();

	int size();

	IDocDocument get(int index);

	void add(IDocDocument document);

	/** Adds and returns a new IDoc of the list's type. */
	IDocDocument addNew() throws IDocMetaDataUnavailableException;

	IDocDocument[] toArray();
}
