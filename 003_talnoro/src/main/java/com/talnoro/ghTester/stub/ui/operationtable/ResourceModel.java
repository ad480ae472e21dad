package com.talnoro.ghTester.stub.ui.operationtable;

import java.util.Set;

public interface ResourceModel {

	/**
	 * @return an immutable copy of the resource Ids
	 */
	Set<String> getResourceIds();

	/**
	 * ResourceDataModel adds itself in link() and removes itself in unlink().
	 */
	void addListener(ResourceModelListener listener);

	void removeListener(ResourceModelListener listener);

}
