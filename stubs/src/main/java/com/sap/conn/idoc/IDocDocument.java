/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** An IDoc: a control record (EDI_DC40 fields) and a tree of segments under a root. */
public interface IDocDocument {

	IDocRepository getRepository();

	String getIDocType();

	String getIDocTypeExtension();

	String getSystemRelease();

	String getApplicationRelease();

	String getIDocNumber();

	void setIDocNumber(String number);

	String getMessageType();

	void setMessageType(String type);

	IDocSegment getRootSegment();

	int getFieldCount();

	/** The control record value of a field (such as DOCNUM, MESTYP, SNDPRN). */
	String getValue(String field) throws IDocFieldNotFoundException;

	void setValue(String field, String value) throws IDocFieldNotFoundException;

	// The control record as bean properties, over getValue/setValue. A field that this record
	// version lacks reads empty and is not written.

	private String control(String field) {
		try {
			return getValue(field);
		} catch (IDocFieldNotFoundException e) {
			return "";
		}
	}

	private void control(String field, String value) {
		try {
			setValue(field, value);
		} catch (IDocFieldNotFoundException e) {
			// not in this record version
		}
	}

	/** CREDAT (yyyyMMdd) and CRETIM (HHmmss) as dates; empty reads null. */
	private java.util.Date controlDate(String field, String pattern) {
		String value = control(field);
		try {
			return value == null || value.trim().isEmpty() ? null : new java.text.SimpleDateFormat(pattern).parse(value.trim());
		} catch (java.text.ParseException e) {
			throw new IDocRuntimeException("Field " + field + " is no date: " + value, e);
		}
	}

	default java.util.Date getCreationDate() {
		return controlDate("CREDAT", "yyyyMMdd");
	}

	default void setCreationDate(java.util.Date date) {
		control("CREDAT", date == null ? "" : new java.text.SimpleDateFormat("yyyyMMdd").format(date));
	}

	default java.util.Date getCreationTime() {
		return controlDate("CRETIM", "HHmmss");
	}

	default void setCreationTime(java.util.Date time) {
		control("CRETIM", time == null ? "" : new java.text.SimpleDateFormat("HHmmss").format(time));
	}

	default String getTableStructureName() {
		return control("TABNAM");
	}

	default String getArchiveKey() {
		return control("ARCKEY");
	}

	default void setArchiveKey(String value) {
		control("ARCKEY", value);
	}

	default String getClient() {
		return control("MANDT");
	}

	default void setClient(String value) {
		control("MANDT", value);
	}

	default String getDirection() {
		return control("DIRECT");
	}

	default void setDirection(String value) {
		control("DIRECT", value);
	}

	default String getEDIMessage() {
		return control("REFMES");
	}

	default void setEDIMessage(String value) {
		control("REFMES", value);
	}

	default String getEDIMessageGroup() {
		return control("REFGRP");
	}

	default void setEDIMessageGroup(String value) {
		control("REFGRP", value);
	}

	default String getEDIMessageType() {
		return control("STDMES");
	}

	default void setEDIMessageType(String value) {
		control("STDMES", value);
	}

	default String getEDIStandardFlag() {
		return control("STD");
	}

	default void setEDIStandardFlag(String value) {
		control("STD", value);
	}

	default String getEDIStandardVersion() {
		return control("STDVRS");
	}

	default void setEDIStandardVersion(String value) {
		control("STDVRS", value);
	}

	default String getEDITransmissionFile() {
		return control("REFINT");
	}

	default void setEDITransmissionFile(String value) {
		control("REFINT", value);
	}

	default String getExpressFlag() {
		return control("EXPRSS");
	}

	default void setExpressFlag(String value) {
		control("EXPRSS", value);
	}

	default String getIDocCompoundType() {
		return control("DOCTYP");
	}

	default void setIDocCompoundType(String value) {
		control("DOCTYP", value);
	}

	default String getIDocSAPRelease() {
		return control("DOCREL");
	}

	default void setIDocSAPRelease(String value) {
		control("DOCREL", value);
	}

	default String getMessageCode() {
		return control("MESCOD");
	}

	default void setMessageCode(String value) {
		control("MESCOD", value);
	}

	default String getMessageFunction() {
		return control("MESFCT");
	}

	default void setMessageFunction(String value) {
		control("MESFCT", value);
	}

	default String getOutputMode() {
		return control("OUTMOD");
	}

	default void setOutputMode(String value) {
		control("OUTMOD", value);
	}

	default String getRecipientAddress() {
		return control("RCVSAD");
	}

	default void setRecipientAddress(String value) {
		control("RCVSAD", value);
	}

	default String getRecipientLogicalAddress() {
		return control("RCVLAD");
	}

	default void setRecipientLogicalAddress(String value) {
		control("RCVLAD", value);
	}

	default String getRecipientPartnerFunction() {
		return control("RCVPFC");
	}

	default void setRecipientPartnerFunction(String value) {
		control("RCVPFC", value);
	}

	default String getRecipientPartnerNumber() {
		return control("RCVPRN");
	}

	default void setRecipientPartnerNumber(String value) {
		control("RCVPRN", value);
	}

	default String getRecipientPartnerType() {
		return control("RCVPRT");
	}

	default void setRecipientPartnerType(String value) {
		control("RCVPRT", value);
	}

	default String getRecipientPort() {
		return control("RCVPOR");
	}

	default void setRecipientPort(String value) {
		control("RCVPOR", value);
	}

	default String getSenderAddress() {
		return control("SNDSAD");
	}

	default void setSenderAddress(String value) {
		control("SNDSAD", value);
	}

	default String getSenderLogicalAddress() {
		return control("SNDLAD");
	}

	default void setSenderLogicalAddress(String value) {
		control("SNDLAD", value);
	}

	default String getSenderPartnerFunction() {
		return control("SNDPFC");
	}

	default void setSenderPartnerFunction(String value) {
		control("SNDPFC", value);
	}

	default String getSenderPartnerNumber() {
		return control("SNDPRN");
	}

	default void setSenderPartnerNumber(String value) {
		control("SNDPRN", value);
	}

	default String getSenderPartnerType() {
		return control("SNDPRT");
	}

	default void setSenderPartnerType(String value) {
		control("SNDPRT", value);
	}

	default String getSenderPort() {
		return control("SNDPOR");
	}

	default void setSenderPort(String value) {
		control("SNDPOR", value);
	}

	default String getSerialization() {
		return control("SERIAL");
	}

	default void setSerialization(String value) {
		control("SERIAL", value);
	}

	default String getStatus() {
		return control("STATUS");
	}

	default void setStatus(String value) {
		control("STATUS", value);
	}

	default String getTestFlag() {
		return control("TEST");
	}

	default void setTestFlag(String value) {
		control("TEST", value);
	}
}
