/*
 * Maps each stream name to a file under a root folder and opens plain file streams on it. The root
 * is worked out again on every call: from the strategy where one is registered, or else as a path
 * relative to the working directory. So registering a strategy later moves where the following
 * reads and writes go.
 */
package com.talnoro.eclipse.ui.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores each named stream as a file of a root folder: the folder of that name in the working
 * directory, or where the registered strategy puts it.
 */
public class FileSystemWorkbenchPersistanceManager implements IWorkbenchPersistanceManager {

	private final String m_rootDirectoryName;
	/**
	 * Null until registerRootDirectoryStrategy is called.
	 */
	private LayoutRootDirectoryStrategy m_strategy;

	public FileSystemWorkbenchPersistanceManager(final String rootDirectoryName) {
		m_rootDirectoryName = rootDirectoryName;
	}

	public void registerRootDirectoryStrategy(final LayoutRootDirectoryStrategy strategy) {
		m_strategy = strategy;
	}

	public File getRootDirectory() {
		return m_strategy == null ? new File(m_rootDirectoryName) : m_strategy.getRootDirectory(m_rootDirectoryName);
	}

	private File X_getFile(final String name) {
		return new File(getRootDirectory(), name);
	}

	@Override
	public boolean dataExists(final String name) {
		// False for a folder of that name as well as for a missing file.
		return X_getFile(name).isFile();
	}

	@Override
	public InputStream getInputStream(final String name) throws IOException {
		return new FileInputStream(X_getFile(name));
	}

	@Override
	public OutputStream getOutputStream(final String name) throws IOException {
		final File file = X_getFile(name);
		final File parent = file.getParentFile();
		// Parent folders are made on demand, so a name such as "views/outline" writes into a
		// subfolder; an existing parent skips mkdirs.
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent); //$NON-NLS-1$
		}
		return new FileOutputStream(file);
	}
}
