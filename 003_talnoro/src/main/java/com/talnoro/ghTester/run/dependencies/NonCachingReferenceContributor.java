/*
 * Finds the stubs that refer to an operation by scanning every application item of type
 * "stub_resource" and asking getOperationsForStub about each one. Nothing is kept between calls,
 * so each query repeats the full scan over all stubs.
 */
package com.talnoro.ghTester.run.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class NonCachingReferenceContributor extends AbstractReferenceContributor {

    public NonCachingReferenceContributor(Project project) {
        super(project);
    }

    @Override
    public Set<String> getStubsForOperation(String operationId) {
        Set<String> ret = new HashSet<String>();
        Collection<IApplicationItem> stubs = getProject().getApplicationModel().getItemsOfType("stub_resource");
        for (IApplicationItem item : stubs) {
            if (includeStub(item, operationId)) {
                ret.add(item.getID());
            }
        }
        return ret;
    }

    private boolean includeStub(IApplicationItem stub, String operationId) {
        return getOperationsForStub(stub.getID()).contains(operationId);
    }
}
