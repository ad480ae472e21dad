package com.talnoro.sap.idoc.creation;

import com.talnoro.sap.utils.IDoc;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoTable;

public interface IDocCreator {

	/**
	 * Builds one document from the control and data tables. Throws when its metadata is
	 * unavailable.
	 */
	IDocDocument createIDocDocument(IDocRepository repository, JCoTable tabControl, JCoTable tabData, String binaryDataCharset,
			boolean usePartnerProfileRelease, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException;

	/**
	 * True when the repository can supply root metadata for the IDoc's type and releases.
	 */
	boolean versionExists(IDocRepository repository, IDoc from);

	/**
	 * Determines whether this creator is functional.
	 * 
	 * @return <code>true</code> if this creator is functional otherwise <code>false</code>.
	 */
	boolean canCreate();
}
