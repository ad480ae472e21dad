package com.talnoro.ghTester.schema.ui;

/**
 * Callbacks from SchemaLibraryComponent, registered through its addListener.
 */
public interface SchemaLibraryComponentListener {

	/**
	 * Called when a schema has been added or removed from the library
	 */
	public void librarySchemaChanged();

	/**
	 * Called when a schema in the list has been selected
	 */
	public void schemaSelected();
}
