/*
 * Entity store exception for a file that could not be created, keeping the underlying IOException
 * as its cause.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import com.talnoro.ghTester.datamodel.refactor.EntityStoreException;

import java.io.IOException;

public class FileCreationException extends EntityStoreException {

	public FileCreationException(String file, IOException e) {
		super("Unable to create file: " + file, e);
	}
}
