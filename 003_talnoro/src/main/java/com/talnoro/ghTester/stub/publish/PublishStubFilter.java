package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

/**
 * testFilter decides whether a stub passes and matchesFilter whether the filter contains it. Both
 * take the stub's table hierarchy context.
 */
public interface PublishStubFilter {
	/**
	 * 
	 * @param item the application item for the stub
	 * @param hierarchyData the context information on the nodes in the table where the item is (or will be) shown.
	 * @return true if the stub passes the filter. false if not.
	 */
    boolean testFilter(IApplicationItem item, StubHierarchyNodeContext hierarchyData);


    /**
     * Does this filter contain the stub?
     *
     * @param item
     *            The item in question
     * @return Returns {@code true} if it does
     */
    boolean matchesFilter(IApplicationItem item, StubHierarchyNodeContext hierarchyData);
}
