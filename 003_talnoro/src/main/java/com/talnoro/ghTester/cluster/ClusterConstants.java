/*
 * Holds shared string constants; TEMPLATE_TYPE is the type id that ClusterEditableResource.getType
 * returns.
 */
package com.talnoro.ghTester.cluster;

public abstract class ClusterConstants {
	
	public static final String TEMPLATE_TYPE = "ghtester_cluster";
	public static final String CLUSTER_ICON_PATH = "fdas";
	public static final String CLUSTER_32_ICON_PATH = "fdas";
}
