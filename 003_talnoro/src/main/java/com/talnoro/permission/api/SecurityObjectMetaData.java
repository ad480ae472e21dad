package com.talnoro.permission.api;

/**
 * What a directory says about a user or group that permissions can be granted to.
 */
public interface SecurityObjectMetaData {

	enum SecurityObjectType {
		USER, GROUP
	}

	SecurityObjectType getType();

	/**
	 * @return the name to show for the user or group
	 */
	String getShortName();
}
