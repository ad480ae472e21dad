package com.talnoro.utils;

import java.io.File;
import java.io.IOException;

/**
 * Numbered versions of a file: "build.xml" has the versions "build.xml", "build_1.xml",
 * "build_2.xml"... beside it.
 */
public class FileVersioner {

	private final File m_file;

	public FileVersioner(final File file) {
		m_file = file;
	}

	/** How many versions exist, the file itself included; 0 when the file does not exist. */
	public int getNumberOfVersions() {
		if (m_file == null || !m_file.exists()) {
			return 0;
		}
		int n = 1;
		while (version(n).exists()) {
			n++;
		}
		return n;
	}

	/**
	 * The file of the given version number (which should not exist yet).
	 *
	 * @throws IOException when that file exists already
	 */
	public File getNewVersionedFile(final int version) throws IOException {
		final File f = version(version);
		if (f.exists()) {
			throw new IOException("File already exists: " + f);
		}
		return f;
	}

	private File version(final int n) {
		final String name = m_file.getName();
		final String base = FileUtilities.trimExtension(name);
		return new File(m_file.getParentFile(), base + "_" + n + name.substring(base.length()));
	}
}
