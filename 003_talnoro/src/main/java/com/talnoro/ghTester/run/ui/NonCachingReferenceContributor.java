package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An implementation of {@link MultiOperationReferenceContributor} that has no internal
 * store of dependencies.
 *
 */
class NonCachingReferenceContributor extends AbstractReferenceContributor implements MultiOperationReferenceContributor {

	public NonCachingReferenceContributor(Project project) {
		super(project);
	}

	@Override
	public Set<String> getStubsForOperation(String operationId) {
		final Set<String> ret = new HashSet<String>();
        // Scans every stub in the model and recomputes its operations on each call, so the cost
        // grows with the number of stubs. The result is a new set each time and is empty when no
        // stub matches.
        final Collection<IApplicationItem> stubs = getProject().getApplicationModel().getItemsOfType("stub_resource");
        for (final IApplicationItem item : stubs) {
            if (includeStub(item, operationId)) {
                ret.add(item.getID());
            }
        }
		return ret;
	}


	/**
	 * Called to determine whether the given stub should be included in the dependency resolution options.
	 *
	 * @param stub			A stub.
	 * @param operationId	The operation ID.
	 *
	 * @return true if the stub can implement the operation, false otherwise.
	 */
	private boolean includeStub(IApplicationItem stub, String operationId) {
		return getOperationsForStub(stub.getID()).contains(operationId);
	}
}
