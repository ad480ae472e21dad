/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;

/**
 * An IDoc of the JCo IDoc runtime (its class in JCo releases before 3.0.10): the fields of its control record (EDI_DC40) and its
 * segments, under a root segment made from the repository's definition of its type.
 */
public class JCoIDocDocument implements IDocDocument {
	/** The control record fields, with their lengths. */
	private static final Object[][] CONTROL = { { "TABNAM", 10 }, { "MANDT", 3 }, { "DOCNUM", 16 }, { "DOCREL", 4 }, { "STATUS", 2 },
			{ "DIRECT", 1 }, { "OUTMOD", 1 }, { "EXPRSS", 1 }, { "TEST", 1 }, { "IDOCTYP", 30 }, { "CIMTYP", 30 }, { "MESTYP", 30 },
			{ "MESCOD", 3 }, { "MESFCT", 3 }, { "STD", 1 }, { "STDVRS", 6 }, { "STDMES", 6 }, { "SNDPOR", 10 }, { "SNDPRT", 2 },
			{ "SNDPFC", 2 }, { "SNDPRN", 10 }, { "SNDSAD", 21 }, { "SNDLAD", 70 }, { "RCVPOR", 10 }, { "RCVPRT", 2 }, { "RCVPFC", 2 },
			{ "RCVPRN", 10 }, { "RCVSAD", 21 }, { "RCVLAD", 70 }, { "CREDAT", 8 }, { "CRETIM", 6 }, { "REFINT", 14 }, { "REFGRP", 14 },
			{ "REFMES", 14 }, { "ARCKEY", 70 }, { "SERIAL", 20 } };

	private final String controlStructName;
	private final IDocRepository repository;
	private final String systemRelease;
	private final String applicationRelease;
	private final Map<String, String> control = new LinkedHashMap<>();
	protected IDocSegment m_rootSegment;

	public JCoIDocDocument(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease)
			throws IDocMetaDataUnavailableException {
		this("EDI_DC40", repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	public JCoIDocDocument(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) throws IDocMetaDataUnavailableException {
		this.controlStructName = controlStructName;
		this.repository = repository;
		this.systemRelease = systemRelease == null ? "" : systemRelease;
		this.applicationRelease = applicationRelease == null ? "" : applicationRelease;
		for (Object[] f : CONTROL) {
			control.put((String) f[0], "");
		}
		control.put("TABNAM", controlStructName);
		control.put("IDOCTYP", iDocType);
		control.put("CIMTYP", iDocTypeExtension == null ? "" : iDocTypeExtension);
		IDocSegmentMetaData root = repository.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
		if (root == null) {
			throw new IDocMetaDataUnavailableException("No definition of IDoc type " + iDocType + " " + (iDocTypeExtension == null ? "" : iDocTypeExtension));
		}
		m_rootSegment = new JCoIDocSegment(this, root, true);
	}

	public String getControlStructName() {
		return controlStructName;
	}

	@Override
	public IDocRepository getRepository() {
		return repository;
	}

	@Override
	public String getIDocType() {
		return control.get("IDOCTYP");
	}

	@Override
	public String getIDocTypeExtension() {
		return control.get("CIMTYP");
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
	public String getIDocNumber() {
		return control.get("DOCNUM");
	}

	@Override
	public void setIDocNumber(String number) {
		control.put("DOCNUM", number);
	}

	@Override
	public String getMessageType() {
		return control.get("MESTYP");
	}

	@Override
	public void setMessageType(String type) {
		control.put("MESTYP", type);
	}

	@Override
	public IDocSegment getRootSegment() {
		return m_rootSegment;
	}

	@Override
	public int getFieldCount() {
		return CONTROL.length;
	}

	/** The definition of a control record field. */
	public DefaultIDocFieldMetaData getFieldMetaData(int index) {
		int offset = 0;
		for (int i = 0; i < index; i++) {
			offset += (Integer) CONTROL[i][1];
		}
		return new DefaultIDocFieldMetaData((String) CONTROL[index][0], (Integer) CONTROL[index][1], offset, null, null, null, null, null, false);
	}

	@Override
	public String getValue(String field) throws IDocFieldNotFoundException {
		String key = field.toUpperCase();
		if (!control.containsKey(key)) {
			throw new IDocFieldNotFoundException("Field " + field + " is not in the control record");
		}
		return control.get(key);
	}

	@Override
	public void setValue(String field, String value) throws IDocFieldNotFoundException {
		String key = field.toUpperCase();
		if (!control.containsKey(key)) {
			throw new IDocFieldNotFoundException("Field " + field + " is not in the control record");
		}
		control.put(key, value == null ? "" : value.trim());
	}

	@Override
	public String toString() {
		return getIDocType() + " " + getIDocNumber();
	}
}
