/*
 * Hook that receives an EditableResource just before it is serialised.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.gui.EditableResource;

public interface IApplicationItemBackingStoreAddNewItemCallback {
	void preEditableResourceSerialisation(EditableResource editableResource);
}
