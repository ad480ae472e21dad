/*
 * Supplies the name of a data model on request.
 */
package com.talnoro.ghTester.datamodel.runtime;

public interface DataModelNameProvider {
	public String getName();
}
