/*
 * Computes and holds a JGit IndexDiff comparing HEAD, the index and the working tree of a
 * repository. of runs the diff synchronously on the calling thread and wraps the finished result
 * in an instance that never changes afterwards.
 */
package com.talnoro.ghTester.utils.scm;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.WorkingTreeIterator;

final class ProjectIndexDiffStatus {

	private final IndexDiff indexDiff;

	private ProjectIndexDiffStatus(final IndexDiff newIndexDiff) {
		indexDiff = newIndexDiff;
	}

	public static ProjectIndexDiffStatus of(final Repository repository) throws IOException {
		final WorkingTreeIterator iterator = new FileTreeIterator(repository);

		final IndexDiff newIndexDiff = new IndexDiff(repository, Constants.HEAD, iterator);

		// The two zeros are size estimates used only for progress reporting, and "diff" is the
		// task title shown to the monitor.
		newIndexDiff.diff(NullProgressMonitor.INSTANCE, 0, 0, "diff"); //$NON-NLS-1$

		return new ProjectIndexDiffStatus(newIndexDiff);
	}

	/**
	 * @return the indexDiff
	 */
	public IndexDiff getIndexDiff() {
		return indexDiff;
	}
}
