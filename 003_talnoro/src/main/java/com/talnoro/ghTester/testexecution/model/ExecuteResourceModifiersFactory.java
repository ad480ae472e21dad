/*
 * Declares a factory whose create method supplies ExecuteResourceModifiers instances.
 */
package com.talnoro.ghTester.testexecution.model;

public interface ExecuteResourceModifiersFactory {
	ExecuteResourceModifiers create();

}
