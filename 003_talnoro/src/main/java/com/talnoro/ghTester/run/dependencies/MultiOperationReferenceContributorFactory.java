/*
 * Supplies reference contributors to callers: one shared contributor that finds no references, and
 * one caching contributor that is created on first request and kept in a static field. Callers
 * pick the empty one when no dependency data is wanted, and the default one to look up stub and
 * operation references.
 */
package com.talnoro.ghTester.run.dependencies;

import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.Set;

public class MultiOperationReferenceContributorFactory {

    private MultiOperationReferenceContributorFactory() {}

    /**
     * Answers every query with an empty set, so no stub or operation ever appears to refer to
     * anything.
     */
    private final static MultiOperationReferenceContributor DUMMY = new MultiOperationReferenceContributor() {

        @Override
        public Set<String> getStubsForOperation(String operationId) {
            return Collections.emptySet();
        }

        @Override
        public Set<String> getOperationsForStub(String stubId) {
            return Collections.emptySet();
        }
    };

    private static MultiOperationReferenceContributor DEFAULT;

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the project
     * passed on the first call is used; later calls return that same instance whatever project
     * they pass.
     */
    public synchronized static MultiOperationReferenceContributor getDefault(Project project) {
        if (DEFAULT == null) {
            DEFAULT = new CachingReferenceContributor(project);
        }
        return DEFAULT;
    }

    public static MultiOperationReferenceContributor getDummy() {
        return DUMMY;
    }

}
