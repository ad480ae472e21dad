/*
 * Source of resource ids that a ResourceDataModel links to and listens on.
 */
package com.talnoro.ghTester.stub.ui.v2.operationtable;

import java.util.Set;

public interface ResourceModel {
	Set<String> getResourceIds();
	void addListener(ResourceModelListener listener);
	void removeListener(ResourceModelListener listener);
}
