package com.talnoro.utils;

/**
 * Creates a resource of a type through its editor, for a panel that needs one on the spot.
 */
public interface EditorLauncher {

	/**
	 * @param type the resource type
	 * @return the ID of the created resource, or null when none was created
	 * @throws IllegalArgumentException for an unknown type
	 */
	String launchEditor(String type) throws IllegalArgumentException;
}
