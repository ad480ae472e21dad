/*
 * Accepts a stub only when its ID is in a fixed collection, ignoring where the stub sits in the
 * hierarchy; both interface methods give the same answer and keep no counts.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import java.util.Collection;

import org.apache.commons.lang.NullArgumentException;

/**
 * A stub filter where only stubs with a particular ID match the filter
 */
class StubIDPublishFilter implements PublishStubFilter {
    private final Collection<String> stubIDs;

    StubIDPublishFilter(final Collection<String> stubIDs) {
        if (stubIDs == null) {
            throw new NullArgumentException("Collection of stub IDs to filter by cannot be null.");
        }

        // Keeps the caller's collection itself, so later changes to it alter which IDs match.
        this.stubIDs = stubIDs;
    }

    @Override
    public boolean testFilter(IApplicationItem stub, StubHierarchyNodeContext pathToStub) {
        return this.stubIDs.contains(stub.getID());
    }

    @Override
    public boolean matchesFilter(final IApplicationItem stub, final StubHierarchyNodeContext hierarchyContext) {
        return testFilter(stub, hierarchyContext);
    }
}
