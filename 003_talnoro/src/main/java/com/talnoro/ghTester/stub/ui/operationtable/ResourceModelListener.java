package com.talnoro.ghTester.stub.ui.operationtable;

import java.util.Set;

/**
 * ResourceDataModel takes newResourceIds as the new row order.
 */
public interface ResourceModelListener {

	/**
	 * The order of rows should be consistent with any cached data.
	 */
	void resourcesChanged(Set<String> oldResourceIds, Set<String> newResourceIds);

}
