/*
 * Sets up a bare shared repository and two clones in a temporary folder and checks pushOf from a
 * stale clone. One clone pushes a second commit after the other clone was made. The push from the
 * stale clone must be rejected as non-fast-forward, and the remote branch must keep the first
 * clone's commit.
 */
package com.talnoro.ghTester.utils.scm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The push that ends a commit job, against a shared repository that two users push to. */
class JGitCommandUtilTest {

	@TempDir
	Path dir;

	private static RevCommit commit(Git git, String file, String text) throws Exception {
		Files.writeString(git.getRepository().getWorkTree().toPath().resolve(file), text);
		git.add().addFilepattern(file).call();
		return git.commit().setMessage(file).setSign(false).call();
	}

	@Test
	void aPushThatWouldDropAnotherUsersCommitIsRejected() throws Exception {
		// The bare repository is closed at once; the later steps reach it only through its file
		// URI.
		Git.init().setBare(true).setInitialBranch("main").setDirectory(dir.resolve("shared").toFile()).call().close();
		String shared = dir.resolve("shared").toUri().toString();
		try (Git alice = Git.cloneRepository().setURI(shared).setDirectory(dir.resolve("alice").toFile()).call()) {
			// An orphan checkout names the first branch main, which matches the shared
			// repository's initial branch.
			alice.checkout().setOrphan(true).setName("main").call();
			commit(alice, "base.txt", "base");
			alice.push().call();
			// This clone is made after base.txt is pushed, so its main starts at the base commit.
			try (Git bob = Git.cloneRepository().setURI(shared).setDirectory(dir.resolve("bob").toFile()).call()) {
				RevCommit alicesWork = commit(alice, "alice.txt", "alice");
				alice.push().call();
				// This commit sits on the base while the remote already has the other clone's
				// second commit, so its history lacks that commit.
				RevCommit bobsWork = commit(bob, "bob.txt", "bob");

				for (PushResult result : JGitCommandUtil.pushOf(bob, NullProgressMonitor.INSTANCE, List.of(bobsWork))) {
					for (RemoteRefUpdate update : result.getRemoteUpdates()) {
						// Every remote update in every result must be rejected; if pushOf gave no
						// results, the loop would assert nothing.
						assertEquals(RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD, update.getStatus());
					}
				}
				try (Git remote = Git.open(dir.resolve("shared").toFile())) {
					// The shared main still points at the first clone's commit, so the stale push
					// overwrote nothing.
					assertEquals(alicesWork, remote.getRepository().parseCommit(remote.getRepository().resolve("main")));
				}
			}
		}
	}
}
