/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;

/** An IDoc of the JCo IDoc runtime, under its class name of JCo 3.0.10 and later. */
public class JCoIDocDocument extends com.sap.conn.idoc.jco.JCoIDocDocument {

	public JCoIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
			throws IDocMetaDataUnavailableException {
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	public JCoIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException {
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
}
