/*
 * Reports an attempt to create something that already exists; the package-private constructor
 * limits creation to csv package code.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import com.talnoro.ghTester.datamodel.refactor.EntityStoreException;

public class AlreadyExistsException extends EntityStoreException {

	AlreadyExistsException(String resource) {
		super("Cannot create " + resource + " because it already exists");
	}	
}
