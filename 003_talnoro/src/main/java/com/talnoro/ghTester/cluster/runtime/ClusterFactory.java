/*
 * Builds a runtime Cluster from a cluster model and the application model the cluster belongs to.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.ClusterModel;

public interface ClusterFactory
{
    Cluster createCluster( ClusterModel model, IApplicationModel appModel );
}
