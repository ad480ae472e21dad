/*
 * Entity store exception naming a file that could not be written; only csv package code constructs
 * it.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import com.talnoro.ghTester.datamodel.refactor.EntityStoreException;

public class FileWriteException extends EntityStoreException {

	FileWriteException(String file) {
		super("Unable write to file " + file);
	}
	
}
