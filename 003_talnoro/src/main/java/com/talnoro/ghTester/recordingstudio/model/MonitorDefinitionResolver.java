/*
 * Resolves a string id to an IMonitorDefinition, reporting failure through ResolverException.
 */
package com.talnoro.ghTester.recordingstudio.model;

public interface MonitorDefinitionResolver {

	IMonitorDefinition resolve(String id) throws ResolverException;
}
