/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.jco.JCoIDocDocument;

/** IDocs of one type, in the order they were added. */
public class DefaultIDocDocumentList implements IDocDocumentList {
	private final IDocRepository repository;
	private final String iDocType;
	private final String iDocTypeExtension;
	private final String systemRelease;
	private final String applicationRelease;
	private final List<IDocDocument> documents = new ArrayList<>();

	public DefaultIDocDocumentList(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		this.repository = repository;
		this.iDocType = iDocType;
		this.iDocTypeExtension = iDocTypeExtension == null ? "" : iDocTypeExtension;
		this.systemRelease = systemRelease == null ? "" : systemRelease;
		this.applicationRelease = applicationRelease == null ? "" : applicationRelease;
	}

	@Override
	public String getIDocType() {
		return iDocType;
	}

	@Override
	public String getIDocTypeExtension() {
		return iDocTypeExtension;
	}

	@Override
	public String getSystemRelease() {
		return systemRelease;
	}

	@Override
	public String getApplicationRelease() {
		return applicationRelease;
	}

	@Override
	public int size() {
		return documents.size();
	}

	@Override
	public IDocDocument get(int index) {
		return documents.get(index);
	}

	@Override
	public void add(IDocDocument document) {
		if (!document.getIDocType().equalsIgnoreCase(iDocType)) {
			throw new IllegalArgumentException("An IDoc of type " + document.getIDocType() + " cannot join a list of " + iDocType);
		}
		documents.add(document);
	}

	@Override
	public IDocDocument addNew() throws IDocMetaDataUnavailableException {
		IDocDocument d = new JCoIDocDocument(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
		documents.add(d);
		return d;
	}

	@Override
	public IDocDocument[] toArray() {
		return documents.toArray(new IDocDocument[0]);
	}

	@Override
	public Iterator<IDocDocument> iterator() {
		return new ArrayList<>(documents).iterator();
	}
}
