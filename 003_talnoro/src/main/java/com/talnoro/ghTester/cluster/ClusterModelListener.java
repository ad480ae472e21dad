/*
 * Callbacks that a ClusterModel invokes after its type, member ids or name change, each receiving
 * the previous and new value.
 */
package com.talnoro.ghTester.cluster;

import java.util.Collection;

public interface ClusterModelListener {

	void clusterTypeChanged(ClusterType oldType, ClusterType newType);
	void clusteredResourcesChanged(Collection<String> oldResources, Collection<String> newResources);
	void clusterNameChanged(String oldName, String newName);
}
