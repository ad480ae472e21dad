package com.talnoro.permission.api.impl;

import com.talnoro.permission.api.PermissibleResource;

/**
 * Walks up the hierarchy of permissible resources, from a resource to the one whose permissions
 * it inherits.
 */
public interface PermissibleResourceWalker {

	/**
	 * @param resource a resource, or null for the start of the walk
	 * @return the resource above it: for null, the root resource; null above the root
	 */
	PermissibleResource getParentResource(PermissibleResource resource);
}
