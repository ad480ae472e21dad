package com.talnoro.ghTester.run.ui;

import java.util.Set;

/**
 * Maps operation IDs to the stubs that can stand in for them, and back.
 */
public interface MultiOperationReferenceContributor {
	/**
	 * @param operationId
	 * @return the set of stubs which can stub for the given operation id
	 */
	Set<String> getStubsForOperation(String operationId);

	/**
	 * @param stubId
	 * @return the set of operations which the given stub can stub
	 */
	Set<String> getOperationsForStub(String stubId);
}
