/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt.record;

/** More about a field of a data record: its name and how its values are checked. */
public class ExtendedFieldMetaData {
	private final String fieldName;

	public ExtendedFieldMetaData(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	/** Whether a value may be set in the field; every value may here. */
	public boolean isValidValue(String value) {
		return true;
	}
}
