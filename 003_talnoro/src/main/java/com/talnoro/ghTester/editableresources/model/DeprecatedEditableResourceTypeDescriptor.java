package com.talnoro.ghTester.editableresources.model;

/**
 * A marker interface for EditableResourceTypeDescriptors that are older than the current
 * version supported by the EditableResourceManager.
 */
public interface DeprecatedEditableResourceTypeDescriptor extends
		EditableResourceTypeDescriptor {
	// marker
}
