package com.talnoro.message.importer;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Imports messages into a target, from a drag and drop or from a resource.
 */
public interface MessageImportManager {

	/**
	 * @return true if something was imported
	 */
	boolean manageImport(Transferable source) throws UnsupportedFlavorException, IOException;

	/**
	 * @return true if the part was imported from the resource of the id
	 */
	boolean manageImport(String sourceId, ImportPart part);
}
