package com.talnoro.ghTester.gui.resourceselection;

/**
 * RSOFactory handles ALL_RESOURCES_RSO separately; any other value filters by references.
 */
public interface ResourceSelectionConstants {
	/**
	 * Only directly referenced operations should be displayed
	 */
	int DIRECTLY_REFERENCED_RSO = 0;
	
	/**
	 * Directly referenced operations and inherited should be displayed
	 */
	int DIRECTLY_REFERENCED_AND_INHERITED_RSO = 1;
	
	/**
	 * All operations should be displayed
	 */
	int ALL_RESOURCES_RSO = 2;
}
