/*
 * Combines the EObject data contract with the EObjectManagement lifecycle operations in one type.
 */
package com.talnoro.ghTester.datamodel.model.data;

public interface ManagedEObject extends EObject, EObjectManagement {

}
