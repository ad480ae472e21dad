/*
 * Hands out MultiOperationReferenceContributor instances: a shared caching one created lazily for
 * the first project passed to getDefault, and a dummy that returns empty sets.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.Set;

public class MultiOperationReferenceContributorFactory {

	private static final MultiOperationReferenceContributor DUMMY = new MultiOperationReferenceContributor() {

		@Override
		public Set<String> getStubsForOperation(String operationId) {
			return Collections.emptySet();
		}

		@Override
		public Set<String> getOperationsForStub(String stubId) {
			return Collections.emptySet();
		}
	};

	/**
	 * Set by the first getDefault call; later calls return it whatever project they pass.
	 */
	private static MultiOperationReferenceContributor DEFAULT;

	private MultiOperationReferenceContributorFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MultiOperationReferenceContributor getDefault(final Project project) {
		if (DEFAULT == null) {
			DEFAULT = new CachingReferenceContributor(project);
		}

		return DEFAULT;
	}

	public static MultiOperationReferenceContributor getDummy() {
		return DUMMY;
	}
}
