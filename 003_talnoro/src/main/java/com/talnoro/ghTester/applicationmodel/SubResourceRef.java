/*
 * Pairs a resource ID with sub-resource IDs and persists them through Config under the XML type id
 * nested. Equality and hashing compare the resource ID and the array contents element by element,
 * so instances built from equal strings match in hash-based collections. Only the first
 * sub-resource ID survives a saveState/restoreState round trip.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.TypeId;
import com.talnoro.config.XMLObject;

import java.util.Arrays;

@TypeId("nested")
public final class SubResourceRef implements XMLObject {

	private static final String ATTRIBUTE_SUBRESOURCE = "sub1";
	private static final String ATTRIBUTE_RESOURCE = "resource";

	private String resourceId;
	private String[] subResourceId;

	public String getResourceId() {
		return resourceId;
	}

	/**
	 * Returns the internal array itself, so a caller that changes it alters this object's equality
	 * and hash.
	 */
	public String[] getSubResourceId() {
		return subResourceId;
	}

	public SubResourceRef() {
	}

	public SubResourceRef(String resourceId, String ... subResourceId) {
		this.resourceId = resourceId;
		this.subResourceId = subResourceId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((resourceId == null) ? 0 : resourceId.hashCode());
		result = prime * result + ((subResourceId == null) ? 0 : Arrays.hashCode(subResourceId));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SubResourceRef other = (SubResourceRef) obj;
		if (resourceId == null) {
			if (other.resourceId != null)
				return false;
		} else if (!resourceId.equals(other.resourceId))
			return false;
		if (subResourceId == null) {
			if (other.subResourceId != null)
				return false;
		} else if (!Arrays.equals(subResourceId, other.subResourceId))
			return false;
		return true;
	}

	@Override
	public Config saveState(Config factory) {
		factory.set(ATTRIBUTE_RESOURCE, resourceId);
		// Requires at least one sub-resource ID: an empty or null array makes this index access
		// throw.
		factory.set(ATTRIBUTE_SUBRESOURCE, subResourceId[0]);
		return factory;
	}

	@Override
	public void restoreState(Config config) throws ConfigException {
		resourceId = config.getString(ATTRIBUTE_RESOURCE);
		// Restored as a one-element array, which matches what saveState wrote.
		subResourceId = new String[] { config.getString(ATTRIBUTE_SUBRESOURCE) };
	}
}
