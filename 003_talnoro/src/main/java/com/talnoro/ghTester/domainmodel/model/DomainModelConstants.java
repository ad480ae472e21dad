/*
 * Context keys that choose physical or logical descriptors; isTypeInContext treats any non-logical
 * key as physical.
 */
package com.talnoro.ghTester.domainmodel.model;

public interface DomainModelConstants {

	public static final String PHYSICAL_DESCRIPTOR_CONTEXT = "default.descriptor"; //$NON-NLS-1$
	public static final String LOGICAL_DESCRIPTOR_CONTEXT = "logical.descriptor"; //$NON-NLS-1$
}
