/*
 * Lets a caller set one selected application item and read the current selection back as an array.
 */
package com.talnoro.ghTester.applicationmodel.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

public interface WorkbenchWindowContext {
	public void setSelectedItem(IApplicationItem item);

	public IApplicationItem[] getSelectedItems();

}
