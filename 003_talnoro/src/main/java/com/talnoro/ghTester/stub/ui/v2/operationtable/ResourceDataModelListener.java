/*
 * Called by ResourceDataModel after it replaces its rows, or after data changes.
 */
package com.talnoro.ghTester.stub.ui.v2.operationtable;

public interface ResourceDataModelListener {
	void resourcesInViewChanged();
	void dataUpdated();
}
