package com.talnoro.ghTester.datamodel.refactor;

/**
 * Subclasses EntityStoreException, so callers catching that base type also catch this.
 */
public class AlreadyExistsException extends EntityStoreException {
	public AlreadyExistsException(String resource) {
		super("Cannot create " + resource + " because it already exists");
	}
}
