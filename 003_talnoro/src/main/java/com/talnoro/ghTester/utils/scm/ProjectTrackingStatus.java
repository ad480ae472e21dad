/*
 * Compares a local branch of a JGit repository with its upstream and reports the commits only on
 * the local side (ahead), the commits only on the upstream side (behind), a merge base, and
 * whether an upstream ref was found. The static of method does all the work and passes the results
 * to the private constructor, so instances are read-only holders. When an upstream ref exists, one
 * RevWalk first finds the merge base and is then reset to list what each side adds. Without one,
 * the branch's own log is walked until a commit shared with another branch appears.
 */
package com.talnoro.ghTester.utils.scm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.RevWalkUtils;
import org.eclipse.jgit.revwalk.filter.RevFilter;

public final class ProjectTrackingStatus {

    private final List<RevCommit> ahead;
    private final List<RevCommit> behind;
    private final RevCommit mergeBase;
    private final boolean remoteExists;

    public static ProjectTrackingStatus of(final Git git, final String branchName) throws IOException {
        final Repository repo = git.getRepository();
        // Accepts a short or full local branch name: both main and refs/heads/main end up as
        // refs/heads/main.
        final String branch = Repository.shortenRefName(branchName);
        final String fullBranchName = Constants.R_HEADS + branch;

        final BranchConfig bc = new BranchConfig(repo.getConfig(), branch);
        final Ref local = repo.exactRef(fullBranchName);
        // When the branch has no local ref, the result has remoteExists false, two empty lists and
        // a null merge base, and no walk is opened.
        if (local == null) {
            return new ProjectTrackingStatus(false, Collections.emptyList(), Collections.emptyList(), null);
        }

        // getTrackingBranch gives the upstream ref name, such as refs/remotes/origin/main, or null
        // when no upstream is configured. A configured upstream whose ref is missing is handled
        // the same as no upstream.
        final String remote = bc.getTrackingBranch();
        final Ref remoteRef = remote == null ? null : repo.exactRef(remote);
        try (RevWalk walk = new RevWalk(repo)) {
            // Commit headers are parsed but message bodies are not kept, so the ahead and behind
            // lists on the upstream path hold commits without their message bytes.
            walk.setRetainBody(false);
            final RevCommit localCommit = walk.parseCommit(local.getObjectId());
            if (remoteRef == null) {
                final List<RevCommit> localAhead = new ArrayList<>();
                try {
                    // The log runs newest first from the tip, and each commit costs a branch
                    // query. Example: feature has C3 and C2 on top of C1, which main also
                    // contains. C3 and C2 are each in feature only and are collected; C1 is in two
                    // branches and stops the loop, so ahead is [C3, C2].
                    for (RevCommit rc : git.log().add(localCommit).call()) {
                        final List<Ref> matchingBranches = git.branchList().setContains(rc.getName()).call();
                        // we may come back across branches but just collect this branches new commits
                        if (matchingBranches.size() > 1) {
                            break;
                        }
                        localAhead.add(rc);
                    }
                } catch (GitAPIException e) {
                    // On a Git API failure only the message is logged, and the commits gathered so
                    // far are kept.
                    Logger.getLogger(ProjectTrackingStatus.class.getName()).log(Level.WARNING, e.getMessage());
                }
                // On this path the merge base is the oldest collected commit (C2 in the example
                // above). If the tip already belongs to another branch, it is the tip itself.
                return new ProjectTrackingStatus(false, localAhead, Collections.emptyList(),
                        localAhead.isEmpty() ? localCommit : localAhead.get(localAhead.size() - 1));
            }

            final RevCommit remoteCommit = walk.parseCommit(remoteRef.getObjectId());
            // With the MERGE_BASE filter and both tips marked, next returns their common ancestor,
            // or null when the histories share none.
            walk.setRevFilter(RevFilter.MERGE_BASE);
            walk.markStart(localCommit);
            walk.markStart(remoteCommit);
            final RevCommit mergeBase = walk.next();
            // reset clears the start marks, and the filter must go back to ALL before the same
            // walk can list commits again.
            walk.reset();
            walk.setRevFilter(RevFilter.ALL);
            // Collects the commits reachable from each tip down to the merge base. For example,
            // two local and three remote commits since the fork give ahead size 2 and behind size
            // 3.
            final List<RevCommit> localAhead = RevWalkUtils.find(walk, localCommit, mergeBase);
            final List<RevCommit> remoteAhead = RevWalkUtils.find(walk, remoteCommit, mergeBase);
            walk.dispose();

            return new ProjectTrackingStatus(true, localAhead, remoteAhead, mergeBase);
        }
    }

    private ProjectTrackingStatus(final boolean remoteExists, final List<RevCommit> ahead, final List<RevCommit> behind,
            RevCommit mergeBase) {
        this.remoteExists = remoteExists;
        this.ahead = ahead;
        this.behind = behind;
        this.mergeBase = mergeBase;
    }

    public boolean remoteExists() {
        return remoteExists;
    }

    /**
     * The lists are stored and returned as given, without a copy. On the early-return paths they
     * come from Collections.emptyList and cannot be modified.
     */
    public List<RevCommit> getAhead() {
        return ahead;
    }

    public List<RevCommit> getBehind() {
        return behind;
    }

    public RevCommit getMergeBase() {
        return mergeBase;
    }
}
