/*
 * Marker subtype of EObject for plain data entities; it adds no members.
 */
package com.talnoro.ghTester.datamodel.model.data;

public interface EObjectData extends EObject {
}
