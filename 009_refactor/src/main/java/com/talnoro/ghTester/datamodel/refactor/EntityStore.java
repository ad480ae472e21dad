/*
 * Declares the operations for defining entities, their attributes and their associations in a
 * store, with begin and commit bracketing changes and failures reported as EntityStoreException.
 */
package com.talnoro.ghTester.datamodel.refactor;

public interface EntityStore {

	public void		createEntity(String name) throws EntityStoreException;

	public void		createAttribute(String entityName, String attributeName) throws EntityStoreException;

	public void		createAssociation(String entityName, String associationName, String entityType, Multiplicity multiplicty) throws EntityStoreException;

	public void		begin() throws EntityStoreException;

	public void 	commit() throws EntityStoreException;
	
	enum Multiplicity { ZERO_OR_ONE, EXACTLY_ONE, ZERO_OR_MORE };
}
