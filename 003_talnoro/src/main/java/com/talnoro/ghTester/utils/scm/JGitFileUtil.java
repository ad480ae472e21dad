/*
 * Turns Git commits into lists of repository-relative file paths, and converts file system paths
 * into that same form. extractResources passes each ahead or behind commit to getDiffs, which
 * diffs the commit against its parents, and collects the distinct changed paths. For MERGE it
 * keeps only the paths touched on both sides. The path helpers strip the working tree prefix, turn
 * backslashes into slashes and drop a leading slash.
 */
package com.talnoro.ghTester.utils.scm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;

public final class JGitFileUtil {

	/**
	 * Selects what extractResources returns: paths from ahead commits, from behind commits, or
	 * only paths changed on both sides.
	 */
	public static enum DIFF {
		AHEAD,
		BEHIND,
		MERGE
	}

	
	/**
	 * Intersection that keeps the order of aheadList. For example, ahead [a, b, c] and behind [c,
	 * a] give [a, c]. Cost is quadratic because contains scans the list.
	 */
	private static List<String> merge(List<String> aheadList, List<String> behindList) {
		List<String> result = new ArrayList<String>();
		for (String current : aheadList) {
			if (behindList.contains(current)) {
				result.add(current);
			}
		}
		return result;
	}
	
	
	/**
	 * Extract the resources to push or pull
	 * @param git the repository
	 * @param ahead the commits ahead of the remote
	 * @param behind the commits behind the remote
	 * @param kind which resources to extract
	 * @return the paths of the extracted resources
	 */
	public static List<String> extractResources(Git git, List<RevCommit> ahead, List<RevCommit> behind, DIFF kind) {
		List<String> result = new ArrayList<String>();
		
		List<String> aheadList = new ArrayList<String>();
		List<String> behindList = new ArrayList<String>();
		
		// A list that the kind does not ask for stays empty, so those commits are never diffed.
		if (kind.equals(DIFF.AHEAD) || kind.equals(DIFF.MERGE)) {
			for (RevCommit current : ahead) {						
				FileDiff[] diffs = getDiffs(git, current);
				addIfNotExist(aheadList, diffs);
			}
		}
		
		if (kind.equals(DIFF.BEHIND) || kind.equals(DIFF.MERGE)) {
			for (RevCommit current : behind) {						
				FileDiff[] diffs = getDiffs(git, current);
				addIfNotExist(behindList, diffs);
			}
		}
		
		switch (kind) {
		case AHEAD:
			return aheadList;
		case BEHIND:
			return behindList;
		case MERGE:
			return merge(aheadList, behindList);
		default:
			break;
		}
		return result;
	}

	/**
	 * Appends each diff path not already present and keeps first-seen order, so a path changed by
	 * several commits appears once.
	 */
	private static void addIfNotExist(List<String> aheadList, FileDiff[] diffs) {
		for (FileDiff currentDiff : diffs) {
			if (!aheadList.contains(currentDiff.getPath())) {
				aheadList.add(currentDiff.getPath());
			}
		}
	}

	public static String normalizePath(String path) {
		// Null becomes an empty string rather than null.
		return path != null ? path.replace("\\", "/") : "";
	}

	/**
	 * Removes at most one leading slash.
	 */
	public static String removeFirstSepIfItExist(String path) {
		if(path != null && path.startsWith("/")) {
			return path.substring(1);
		}
		return path;
	}


	/**
	 * get Files changes from commit given in parameters
	 * 
	 * @param git
	 *            , the repository
	 * @param commit
	 *            , the commit
	 * @return table of file updated by the commit
	 */
	static FileDiff[] getDiffs(Git git, RevCommit commit) {
		final RevCommit[] parents = commit.getParents();
		FileDiff[] diff = new FileDiff[0];

		try {
			try (RevWalk revWalk = new RevWalk(git.getRepository());
					TreeWalk treewalk = new TreeWalk(revWalk.getObjectReader())) {

				revWalk.setRetainBody(false);
				treewalk.setRecursive(true);
				treewalk.setFilter(TreeFilter.ANY_DIFF);

				// Parents are parsed before the diff so their trees are available. Message bodies
				// are not kept because only trees are needed.
				for (RevCommit parent : commit.getParents()) {
					revWalk.parseBody(parent);
				}

				diff = FileDiff.compute(git.getRepository(), treewalk, commit, parents, null, TreeFilter.ALL);
				revWalk.dispose();
			}
		} catch (Exception e) {
			diff = new FileDiff[0];
		}

		return diff;
	}

	
	public static String getGitPathFor(Git git, String canonicalFilePath) throws IOException{
		
		File workingDir = git.getRepository().getWorkTree();
		String canonicalWorkingTreePath =workingDir.getCanonicalPath();
		// replace removes every occurrence of the working tree path, not only a prefix. For
		// example, working tree C:\repo and file C:\repo\src\a.txt give \src\a.txt, then
		// /src/a.txt, then src/a.txt.
		String simplified = JGitFileUtil.normalizePath(canonicalFilePath.replace(canonicalWorkingTreePath, ""));
		simplified= removeFirstSepIfItExist(simplified);
		return simplified;
	}
	
	public static List<String> getGitPathFor(Git git, List<File> files) throws IOException{
		List<String> result = new ArrayList<String>();
		for (File file : files) {
			String simplified =JGitFileUtil.getGitPathFor(git, file.getCanonicalPath());
			result.add(simplified);
		}
		return result;
	}
	
	/**
	 * Keeps the index changes that also appear among the paths changed by ahead commits. The
	 * HashSet drops any duplicates.
	 */
	public static final Set<String> filterByRemoteModification(Git git,Set<String> changeIntoTheIndexThatCouldConflictWithLastCommit,List<String> aheadResource){
		List<String> result = new ArrayList<String>(); 
		for (String localResource : changeIntoTheIndexThatCouldConflictWithLastCommit) {
			if (aheadResource.contains(localResource)) {
				result.add(localResource);
			}				
		}
		return new HashSet<String>(result);
	}

	public static final List<String> getAheadResource(Git git,List<RevCommit> ahead){
		// The empty behind list is never read, because AHEAD diffs only the ahead commits.
		List<RevCommit> behind = new ArrayList<RevCommit>();
		return extractResources(git, ahead, behind, JGitFileUtil.DIFF.AHEAD);
	}
}
