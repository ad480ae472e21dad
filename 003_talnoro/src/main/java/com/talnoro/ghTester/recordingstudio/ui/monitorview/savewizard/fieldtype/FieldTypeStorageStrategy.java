package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Strategy to use when determining how to get and store field type information
 * for fields.
 */
public interface FieldTypeStorageStrategy {

	public FieldType getFieldTypeForNode(MessageFieldNode node);

	public void addFieldType(MessageFieldNode node, FieldType fieldType);

	/**
	 * Returns the field type that was removed, or null if the node had none.
	 */
	public FieldType removeFieldType(MessageFieldNode node);

	public boolean isEmpty();
}
