/*
 * Callbacks from ResourceDataModel: one when the set or order of rows changes, one when values
 * change.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

public interface ResourceDataModelListener {
	
	void resourcesInViewChanged();
	
	void dataUpdated();
	
	
}
