/*
 * Builds a DefaultPhysicalTransportCluster from the given cluster and application models.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.ClusterModel;

/**
 * A simple factory to create {@link DefaultPhysicalTransportCluster}.
 * 
 */
public class DefaultPhysicalTransportClusterFactory implements ClusterFactory {

	@Override
	public Cluster createCluster(final ClusterModel model, final IApplicationModel appModel) {
		// Each call returns a new cluster; nothing is cached between calls.
		return new DefaultPhysicalTransportCluster(model, appModel);
	}
}
