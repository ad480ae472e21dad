/*
 * Factory that can also look up objects by a type-name string.
 */
package com.talnoro.ghTester.datamodel.model.data;

public interface EObjectResolver<T extends EObject> extends EFactory<T> {

	T get(String type);

}
