/*
 * Callback that receives an EditableResourceEvent carrying the editable resource that changed.
 */
package com.talnoro.ghTester.gui;

public interface EditableResourceListener
{

	void resourceChanged(EditableResourceEvent e);
}
