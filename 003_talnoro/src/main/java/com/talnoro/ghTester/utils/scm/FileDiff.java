package com.talnoro.ghTester.utils.scm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;

/**
 * One file that a commit changed: its path and how it changed.
 */
public final class FileDiff {

	private final String m_path;
	private final DiffEntry.ChangeType m_change;

	private FileDiff(String path, DiffEntry.ChangeType change) {
		m_path = path;
		m_change = change;
	}

	/**
	 * @return the path in the repository (the old path of a deleted file)
	 */
	public String getPath() {
		return m_path;
	}

	public DiffEntry.ChangeType getChange() {
		return m_change;
	}

	/**
	 * Lists the files that the commit changed against its parent: every file of a commit without
	 * parents is added, and a merge lists only the files that differ from each of its parents.
	 *
	 * @param markTreeFilter not used here (may be null)
	 * @param filters further filters on the paths compared
	 */
	public static FileDiff[] compute(Repository repository, TreeWalk walk, RevCommit commit, RevCommit[] parents, TreeFilter markTreeFilter,
			TreeFilter... filters) throws IOException {
		TreeFilter filter = TreeFilter.ANY_DIFF;
		for (TreeFilter f : filters) {
			filter = AndTreeFilter.create(filter, f);
		}
		walk.setFilter(filter);
		walk.setRecursive(true);
		List<FileDiff> result = new ArrayList<FileDiff>();
		// Commits read without their bodies have no tree yet, so each tree is taken from a parsed
		// copy.
		try (RevWalk revWalk = new RevWalk(repository)) {
			return compute(revWalk, walk, revWalk.parseCommit(commit), parents, result);
		}
	}

	private static FileDiff[] compute(RevWalk revWalk, TreeWalk walk, RevCommit commit, RevCommit[] parents, List<FileDiff> result) throws IOException {
		if (parents.length == 0) {
			walk.reset();
			walk.addTree(new EmptyTreeIterator());
			walk.addTree(commit.getTree());
			for (DiffEntry entry : DiffEntry.scan(walk)) {
				result.add(of(entry));
			}
			return result.toArray(new FileDiff[result.size()]);
		}
		Set<String> inEveryParent = null;
		List<DiffEntry> firstParentEntries = null;
		for (RevCommit parent : parents) {
			walk.reset(revWalk.parseCommit(parent).getTree(), commit.getTree());
			List<DiffEntry> entries = DiffEntry.scan(walk);
			Set<String> paths = new HashSet<String>();
			for (DiffEntry entry : entries) {
				paths.add(of(entry).getPath());
			}
			if (inEveryParent == null) {
				inEveryParent = paths;
				firstParentEntries = entries;
			} else {
				inEveryParent.retainAll(paths);
			}
		}
		for (DiffEntry entry : firstParentEntries) {
			FileDiff diff = of(entry);
			if (inEveryParent.contains(diff.getPath())) {
				result.add(diff);
			}
		}
		return result.toArray(new FileDiff[result.size()]);
	}

	private static FileDiff of(DiffEntry entry) {
		return new FileDiff(entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath() : entry.getNewPath(), entry.getChangeType());
	}
}
