package com.talnoro.eclipse.ui.application;

import java.io.File;

/** Keeps the layouts in a folder of the user's profile, under the manager's root folder name. */
public class LayoutRootDirectoryStrategy {

	private final File m_profileDirectory;

	public LayoutRootDirectoryStrategy(final File profileDirectory) {
		m_profileDirectory = profileDirectory;
	}

	/** @return the folder that the streams named under the root folder name are stored in */
	public File getRootDirectory(final String rootDirectoryName) {
		return new File(m_profileDirectory, rootDirectoryName);
	}
}
