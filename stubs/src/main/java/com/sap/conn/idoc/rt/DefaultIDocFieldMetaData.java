/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;

/** A field of a data or control record, with its length, offset and documentation. */
public class DefaultIDocFieldMetaData extends ExtendedFieldMetaData {
	private final int length;
	private final int offset;
	private final String description;
	private final String dataElement;
	private final String domain;
	private final String checkTable;
	private final String valueTable;
	private final boolean mandatory;

	public DefaultIDocFieldMetaData(String fieldName, int length, int offset, String description, String dataElement, String domain,
			String checkTable, String valueTable, boolean mandatory) {
		super(fieldName);
		this.length = length;
		this.offset = offset;
		this.description = description;
		this.dataElement = dataElement;
		this.domain = domain;
		this.checkTable = checkTable;
		this.valueTable = valueTable;
		this.mandatory = mandatory;
	}

	public int getLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}

	public String getDescription() {
		return description;
	}

	public String getDataElement() {
		return dataElement;
	}

	public String getDomain() {
		return domain;
	}

	public String getCheckTable() {
		return checkTable;
	}

	public String getValueTable() {
		return valueTable;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/** A value fits when it is not longer than the field (a field of unknown length takes any). */
	@Override
	public boolean isValidValue(String value) {
		return value == null || length <= 0 || value.length() <= length;
	}

	public boolean isValidValue(String value, boolean checkDatatype) {
		return isValidValue(value);
	}

	public boolean isValueMatchingDatatype(String value) {
		return true;
	}
}
