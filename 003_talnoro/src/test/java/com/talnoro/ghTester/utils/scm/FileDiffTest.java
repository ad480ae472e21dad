/*
 * Builds real Git repositories with JGit in a temporary folder and checks the path-to-change-type
 * map that FileDiff.compute gives for a commit against its parents. The changes helper runs one
 * TreeWalk over the commit and its parents, with TreeFilter.ALL, and keys each diff by its path.
 * The first test covers a plain history: an initial commit, then a modify, delete and add. The
 * second test covers a merge commit with two parents.
 */
package com.talnoro.ghTester.utils.scm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files a commit changed, as the Git status of the project's resources is worked out from
 * them.
 */
class FileDiffTest {

	/**
	 * JUnit makes a new folder for each test, so each Git.init starts from an empty directory.
	 */
	@TempDir
	Path dir;

	private static Map<String, ChangeType> changes(Git git, RevCommit commit) throws Exception {
		Map<String, ChangeType> result = new TreeMap<>();
		try (TreeWalk walk = new TreeWalk(git.getRepository())) {
			// The parents come straight from the commit, so a root commit is compared against no
			// tree and a merge against both of its parents.
			for (FileDiff diff : FileDiff.compute(git.getRepository(), walk, commit, commit.getParents(), null, TreeFilter.ALL)) {
				result.put(diff.getPath(), diff.getChange());
			}
		}
		return result;
	}

	private void write(String name, String text) throws Exception {
		Files.writeString(dir.resolve(name), text);
	}

	@Test
	void listsAddedModifiedAndDeletedFilesAgainstTheParent() throws Exception {
		try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
			write("a.txt", "one");
			write("b.txt", "two");
			git.add().addFilepattern(".").call();
			// setSign(false) keeps signing off whatever the local Git configuration asks for.
			RevCommit first = git.commit().setMessage("first").setSign(false).call();
			// The first commit has no parent, so every file it holds shows as ADD.
			assertEquals(Map.of("a.txt", ChangeType.ADD, "b.txt", ChangeType.ADD), changes(git, first));

			write("a.txt", "changed");
			new File(dir.toFile(), "b.txt").delete();
			write("c.txt", "three");
			git.add().addFilepattern(".").call();
			// Adding "." does not stage a file removed from disk, so the deletion is staged here
			// with rm.
			git.rm().addFilepattern("b.txt").call();
			RevCommit second = git.commit().setMessage("second").setSign(false).call();
			assertEquals(Map.of("a.txt", ChangeType.MODIFY, "b.txt", ChangeType.DELETE, "c.txt", ChangeType.ADD), changes(git, second));
		}
	}

	@Test
	void aMergeListsOnlyTheFilesThatDifferFromEveryParent() throws Exception {
		try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
			write("base.txt", "base");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("base").setSign(false).call();
			git.branchCreate().setName("side").call();
			write("main.txt", "main");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("main").setSign(false).call();
			git.checkout().setName("side").call();
			write("side.txt", "side");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("side").setSign(false).call();
			git.checkout().setName("main").call();
			// setCommit(false) leaves the merge staged and uncommitted, so base.txt can be changed
			// before the merge commit is made.
			MergeResult merge = git.merge().include(git.getRepository().resolve("side")).setCommit(false).call();
			write("base.txt", "resolved in the merge");
			git.add().addFilepattern(".").call();
			RevCommit mergeCommit = git.commit().setMessage("merge").setSign(false).call();
			// The merge status is the failure message, shown if the commit does not end up with
			// two parents.
			assertEquals(2, mergeCommit.getParentCount(), merge.getMergeStatus().toString());
			// main.txt matches the main parent and side.txt the side parent, so only base.txt,
			// which differs from both, is listed.
			assertEquals(Map.of("base.txt", ChangeType.MODIFY), changes(git, mergeCommit));
		}
	}
}
