package com.talnoro.ghTester.utils;

import com.talnoro.utils.systemproperties.InstallLocation;

public final class PathUtils {

	private PathUtils(){
	}
	
	/**
	 * Returns the GH tester tools directory, without the trailing
	 * file separator.
	 * 
	 * @return the tools directory without the trailing file separator.
	 */
	public static String getGHTesterToolsPath(){
		return InstallLocation.getToolsDirectory().getAbsolutePath();
	}
	
	/**
     * This method calculates the relative path from the directory containing the
     * base path to the target. The last segment of the base path is treated as a
     * file name and is not part of the directory.
     *
     * <b>Assumes both paths use forward slashes '/' for separators.</b>
	 *
	 * @param source base path
	 * @param target path ot relativize
	 * @return the relative path to the target
	 */
	public static String relativize(String source, String target) {
		StringBuilder sb = new StringBuilder();
		// A limit of -1 keeps trailing empty segments, so "a/b/" has an empty last segment that is
		// treated as the file name. For example, "a/b/c.txt" to "a/d/e.txt" gives "../d/e.txt",
		// and "a/b/c.txt" to "a/b/d.txt" gives "d.txt".
		String[] s = source.split("/", -1);
		String[] t = target.split("/", -1);
		int common = findCommonIndex(s, t);
		for (int i = s.length - 2; i > common; --i) {
			appendSeparator(sb);
			sb.append("..");
		}
		for (int i = common + 1; i < t.length; ++i) {
			appendSeparator(sb);
			sb.append(t[i]);
		}
		return sb.toString();
	}
	private static void appendSeparator(StringBuilder sb) {
		if (sb.length() != 0) {
			sb.append("/");
		}
	}

	/**
	 * Returns the index of the last leading segment both paths share, or -1 if the first segments
	 * differ. The last segment of each path is never compared.
	 */
	private static int findCommonIndex(String[] s, String[] t) {
		int min = Math.min(s.length - 1, t.length - 1);
		int i = 0;
		for (; i < min; ++i) {
			if (!s[i].equals(t[i])) return i - 1;
		}
		return min-1;
	}
}
