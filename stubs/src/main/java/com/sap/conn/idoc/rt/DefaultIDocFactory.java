/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDocDocument;

/** Makes IDocs of the JCo IDoc runtime. */
public class DefaultIDocFactory implements IDocFactory {
	private final IDocXMLProcessor xml = new DefaultIDocXMLProcessor(this);

	@Override
	public IDocDocument createIDocDocument(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException {
		return createIDocDocument(repository, iDocType, "", "", "");
	}

	@Override
	public IDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension)
			throws IDocMetaDataUnavailableException {
		return createIDocDocument(repository, iDocType, iDocTypeExtension, "", "");
	}

	@Override
	public IDocDocument createIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException {
		return new JCoIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	@Override
	public IDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType) throws IDocMetaDataUnavailableException {
		return createIDocDocumentList(repository, iDocType, "", "", "");
	}

	@Override
	public IDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension)
			throws IDocMetaDataUnavailableException {
		return createIDocDocumentList(repository, iDocType, iDocTypeExtension, "", "");
	}

	@Override
	public IDocDocumentList createIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException {
		if (repository.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease) == null) {
			throw new IDocMetaDataUnavailableException("No definition of IDoc type " + iDocType);
		}
		return new DefaultIDocDocumentList(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	@Override
	public IDocXMLProcessor getIDocXMLProcessor() {
		return xml;
	}
}
