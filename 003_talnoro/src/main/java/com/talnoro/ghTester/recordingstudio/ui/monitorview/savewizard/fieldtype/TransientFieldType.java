package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

/**
 * Field type for marking a certain field as transient.
 */
public class TransientFieldType implements FieldType {

	@Override
	public String getId() {
		// The id is whatever toString() returns for this instance.
		return toString();
	}
}
