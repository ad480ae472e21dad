package com.talnoro.ghTester.cluster.runtime;

/**
 * An interface that can be requested in
 * {@link Cluster#getInterface(Class, com.talnoro.ghTester.cluster.runtime.MemberResolver)}
 * to resolve member resources.
 * 
 * @see Cluster#getInterface(Class, MemberResolver)
 */
public interface MemberResolver {

	/**
	 * Resolve a member of a cluster by its physical resource id.
	 * 
	 * @param physicalResourceId
	 *            the physical ID of the resource
	 * @return the resolved item, or <code>null</code> if not available
	 */
	Object resolvePhysicalItem(String physicalResourceId);
}
