package com.talnoro.ghTester.run.dependencies;

import java.util.Set;

/**
 * This interface can find stubs that refer to an operation.
 * 
 */
public interface MultiOperationReferenceContributor {
	
	/**
	 * @return the <code>Set</code> of stub IDs that have references to the specified operation.
	 */
	Set<String> getStubsForOperation(String operationId);
	
	
	/**
	 * @return the <code>Set</code> of operation IDs that have references to the specified stub.
	 */
	Set<String> getOperationsForStub(String stubId);

}
