package com.talnoro.ghTester.utils.scm;

import com.talnoro.ghTester.gui.workspace.preferences.JGitSettingsPreferences;
import com.talnoro.ghTester.project.core.Project;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;

public final class JGitProjectStatusUtil {

	
	/**
	 * Return true if the git repository exist
	 * 
	 * @param project
	 *            the current project
	 * @return true if the git repository exist else false
	 */
	public static boolean hasRepository(Project project) {
		
		// In bare mode the repository counts as present when a work dir is configured; the
		// directory itself is not checked on disk.
		if (JGitSettingsPreferences.useBareRepository()) {
			if (JGitSettingsPreferences.getWorkDir() != null) {
				return true;
			}
		} else {
			try {
				IFile file = project.getProjectResource();
				if(file == null) {
					return false;
				}
				// Walks upward from the project file location to the nearest directory that holds
				// .git.
				if (JGitProjectStatusUtil.getDotGitDirectory(file.getLocation().toFile()) != null){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static File getRepository(Project project) {
		if (JGitSettingsPreferences.useBareRepository()) {
			return JGitSettingsPreferences.getWorkDir();
		} else {
			try {
				IFile file = project.getProjectResource();
				if (file == null) {
					return null;
				}

				return JGitProjectStatusUtil.getDotGitDirectory(file.getLocation().toFile());

			} catch (Exception e) {
				Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Returns the directory that contains a ".git" directory, not .git itself, searching the file
	 * and then each parent; null once the root is passed. A ".git" that is a plain file does not
	 * match.
	 */
	private static File getDotGitDirectory(File file) {
		if (file == null) {			
			return null;
		}
		
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				if (child.isDirectory() && ".git".equals(child.getName())) {
					return file;
				}
			}
		}
		return JGitProjectStatusUtil.getDotGitDirectory(file.getParentFile());
	}
	
	/**
	 * A git dir is only configured in bare mode; null lets createGitInstance use the default
	 * layout under the work dir.
	 */
	public static File getJGitDir(Project project) {
		if (JGitSettingsPreferences.useBareRepository()) {
			return JGitSettingsPreferences.getGitDir();
		} else {
			return null;
		}
	}
	
	/**
	 * A null or empty projectPath means no filter. Otherwise the match is by substring, not
	 * prefix, so "proj" also matches "other/proj2/x". Counters may be null.
	 */
	public static Set<String> getResources(Git git, final RevCommit commit, String projectPath, JGitStatusCounters counters) {
		Set<String> resources = new HashSet<String>();
		
		for (FileDiff fileDiff : JGitFileUtil.getDiffs(git, commit)) {
			// add elements if no filter
			if (projectPath == null || projectPath.isEmpty()) {
				if (counters != null) {
					counters.increment(fileDiff.getChange());
				}
				resources.add(fileDiff.getPath());
				continue;
			}
			
			// add element if the start path of the modified element contains the filter absolute path in the GIT repository
			if (fileDiff.getPath().contains(projectPath)) {
				if (counters != null) {
					counters.increment(fileDiff.getChange());
				}

				resources.add(fileDiff.getPath());
			}
		}
		return resources;
	}

	/**
	 * Counts with the same substring rule as getResources.
	 */
	public static int getSize(Set<String> setOfPath, String projectPath) {
		int counter = 0;
		for(String path : setOfPath) {
			// count elements if no filter, or if the path contains the filter path in the GIT repository
			if (projectPath == null || projectPath.isEmpty() || path.contains(projectPath)) {
				counter++;
			}	
		}
		return counter;
	}
	
	public static Set<String> getResources(Set<String> setOfPath, String projectPath) {
		Set<String> resources = new HashSet<String>();
		
		for(String path : setOfPath) {
			// add elements if no filter
			if (projectPath == null || projectPath.isEmpty() || path.contains(projectPath)) {
				resources.add(path);
			}
		}
		return resources;
	}
	
}
