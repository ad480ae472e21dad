package com.talnoro.a3.a3utils.configurator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One set of files or directories that a library provider needs (for example the client JARs of a
 * product), as set in the Library Manager.
 */
public class PathSet {

	private final String id;
	private final String description;
	private final boolean nativeCode;
	private final List<String> defaultPaths;
	private List<String> paths = new ArrayList<String>();

	PathSet(final String id, final String description, final boolean nativeCode, final List<String> defaultPaths) {
		this.id = id;
		this.description = description;
		this.nativeCode = nativeCode;
		this.defaultPaths = defaultPaths;
	}

	String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return true if the libraries load native code, so their directory must be on the library
	 *         path and they cannot be copied on their own
	 */
	public boolean hasNativeCodeDependency() {
		return nativeCode;
	}

	public List<String> getPaths() {
		return Collections.unmodifiableList(paths);
	}

	public void setPaths(final Collection<String> paths) {
		this.paths = new ArrayList<String>(paths);
	}

	void useDefaultPaths() {
		setPaths(defaultPaths);
	}

	/**
	 * @return true if at least one path is set and every path exists
	 */
	public boolean isPresent() {
		if (paths.isEmpty()) {
			return false;
		}
		for (final String path : paths) {
			if (!new File(path).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The absolute paths of every file the path sets name: a file stands for itself, a directory
	 * for the files directly in it.
	 */
	public static List<String> toFullPaths(final Collection<PathSet> pathSets) {
		final List<String> result = new ArrayList<String>();
		for (final PathSet pathSet : pathSets) {
			for (final String path : pathSet.paths) {
				final File file = new File(path).getAbsoluteFile();
				final File[] children = file.listFiles(File::isFile);
				if (children == null) {
					result.add(file.getPath());
				} else {
					Arrays.sort(children);
					for (final File child : children) {
						result.add(child.getPath());
					}
				}
			}
		}
		return result;
	}
}
