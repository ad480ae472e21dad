/*
 * An IDocCreator for a JCo runtime that ships JCoIDocDocument. It reports itself usable only when
 * that class can be loaded, hands document building to TesterIDoc, and decides whether an IDoc
 * version exists by asking the repository for root segment metadata.
 */
package com.talnoro.sap.idoc.creation.jco3010;

import com.talnoro.sap.idoc.creation.IDocCreator;
import com.talnoro.sap.utils.IDoc;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.jco.JCoTable;

import java.util.logging.Logger;

public class IDocCreator3010 implements IDocCreator {

	final static Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");

	@Override
	public IDocDocument createIDocDocument(IDocRepository repository, JCoTable tabControl, JCoTable tabData, String binaryDataCharset,
			boolean usePartnerProfileRelease, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		return TesterIDoc.createIDocDocument(repository, tabControl, tabData, binaryDataCharset, usePartnerProfileRelease, systemRelease, applicationRelease);
	}

	@Override
	public boolean canCreate() {
		try {
			// The class is loaded by name so that a runtime without it makes this method return
			// false, letting the factory fall back to another creator.
			getClass().getClassLoader().loadClass("com.sap.conn.idoc.jco.rt.JCoIDocDocument");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean versionExists(IDocRepository repository, IDoc from) {
		try {
			// A version exists only when the lookup returns non-null root metadata for the IDoc's
			// type, extension and releases. An IDocRuntimeException from the lookup counts as
			// absent.
			if (repository.getRootSegmentMetaData(from.type, from.cimtyp, from.systemRelease, from.applicationRelease) != null) {
				return true;
			}
		} catch (IDocRuntimeException x) {
			return false;
		}
		return false;
	}
}
