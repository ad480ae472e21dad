package com.talnoro.permission.api;

import java.util.List;
import java.util.Set;

/**
 * A kind of thing that permissions are granted on, such as a perspective or the environments.
 */
public interface PermissionType {

	String getId();

	/**
	 * @return the categories of action this type can be granted for
	 */
	Set<PermissionCategory> getCategories();

	/**
	 * @return the path under which the type is shown, from the grouping to the type's own name
	 */
	List<String> getDisplayElements();

	/**
	 * @return the id under which permissions of this type are stored; the type's id unless it
	 *         says otherwise
	 */
	default String getPermissionTypeId() {
		return getId();
	}
}
