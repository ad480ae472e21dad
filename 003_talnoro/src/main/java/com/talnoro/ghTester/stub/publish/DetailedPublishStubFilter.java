package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter.StubIdentifier;

import java.util.Set;

/**
 * Adds reporting of the stubs that were rejected and matched to the pass and match tests of
 * PublishStubFilter.
 */
public interface DetailedPublishStubFilter extends PublishStubFilter {
    /**
     * Returns a set containing the identifiers for the stubs that did NOT make
     * it through the filter.
     * @return This method never returns <code>null</code>.
     */
    Set<StubIdentifier> getRejectedStubs();

    /**
     * Returns a set containing the identifiers for the stubs that successfully
     * made it through the filter.
     * @return This method never returns <code>null</code>.
     */
    Set<StubIdentifier> getMatchedStubs();
}
