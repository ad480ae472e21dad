package com.talnoro.ghTester.architectureschool.extensions;

import java.net.URL;

/**
 * Immutable object representation for all the information required
 * for Architecture School to display and handle a resource type
 * through contributions. This item represents an icon associated
 * with a URL location, which has certain tags applied to it -- these
 * tags are required in order to associate the icon to the correct
 * palette location.
 * 
 * The type is the resource type from which the icon will be displayed
 * on the diagram.
 * 
 */
public interface ArchitectureSchoolDiagrammingItem {
	/**
	 * The type is the key in the registry map, so a later contribution with the same type replaces
	 * an earlier one.
	 */
	String getType();
	URL getIconURL();
	String[] getTags();
	boolean isExcludedFromLogical();
}
