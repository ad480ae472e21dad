/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** Makes IDocs and IDoc lists of the types of a repository. */
public interface IDocFactory {

	IDocDocument createIDocDocument(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException;

	IDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension) throws IDocMetaDataUnavailableException;

	IDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException;

	IDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException;

	IDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension)
			throws IDocMetaDataUnavailableException;

	IDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException;

	IDocXMLProcessor getIDocXMLProcessor();
}
