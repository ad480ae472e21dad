package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

/**
 * A field type identifies the 'type' of data contained within a field. It is
 * not the data itself but rather some metadata for the field, such as whether
 * it's a 'userName' field or a 'password' field for example.
 */
public interface FieldType {
	/**
	 * Uniquely identifies a type of field
	 *
	 * @return the identifier of this field type
	 */
	public String getId();
}
