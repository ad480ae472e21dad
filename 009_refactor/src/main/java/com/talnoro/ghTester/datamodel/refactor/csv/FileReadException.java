/*
 * Entity store exception naming a file that could not be read; only csv package code constructs
 * it.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import com.talnoro.ghTester.datamodel.refactor.EntityStoreException;

public class FileReadException extends EntityStoreException {

	FileReadException(String file) {
		super("Unable read from file " + file);
	}
	
}
