/*
 * Gets the previous and current id sets; ResourceDataModel keeps only newIds.
 */
package com.talnoro.ghTester.stub.ui.v2.operationtable;

import java.util.Set;

public interface ResourceModelListener {
	void resourcesChanged(Set<String> oldIds, Set<String> newIds);
}
