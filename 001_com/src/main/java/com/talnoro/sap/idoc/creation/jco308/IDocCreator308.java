/*
 * Supplies IDoc creation for the JCo runtime that has JCoIDocDocument, building documents through
 * TesterIDoc. canCreate tells whether that runtime is on the class path, and versionExists tells
 * whether the repository knows an IDoc type at a given release.
 */
package com.talnoro.sap.idoc.creation.jco308;

import com.talnoro.sap.idoc.creation.IDocCreator;
import com.talnoro.sap.utils.IDoc;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.jco.JCoTable;

import java.util.logging.Logger;

public class IDocCreator308 implements IDocCreator {

	static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");

	@Override
	public IDocDocument createIDocDocument(IDocRepository repository, JCoTable tabControl, JCoTable tabData, String binaryDataCharset, boolean usePartnerProfileRelease, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		return TesterIDoc.createIDocDocument(repository, tabControl, tabData, binaryDataCharset, usePartnerProfileRelease, systemRelease, applicationRelease);
	}

	@Override
	public boolean canCreate() {
		try {
			// The class is looked up through this class's own loader; if it is absent, this
			// creator reports that it cannot be used.
			this.getClass().getClassLoader().loadClass("com.sap.conn.idoc.jco.rt.JCoIDocDocument");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean versionExists(IDocRepository repository, IDoc from) {
		try {
			// Both a null root segment and a runtime exception from the repository count as the
			// version not existing.
			if (repository.getRootSegmentMetaData(from.type, from.cimtyp, from.systemRelease, from.applicationRelease) != null) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (IDocRuntimeException irte) {
			return false;
		}
	}

}
