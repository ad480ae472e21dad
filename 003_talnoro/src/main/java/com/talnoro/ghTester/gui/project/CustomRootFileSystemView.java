package com.talnoro.ghTester.gui.project;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * A file system view whose root and home are one folder (the project's), so that a file chooser
 * opens there and treats it as the top.
 */
class CustomRootFileSystemView extends FileSystemView {

	private final File m_root;

	CustomRootFileSystemView(String rootPath) {
		m_root = new File(rootPath).getAbsoluteFile();
	}

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		File folder = createFileObject(containingDir, "NewFolder"); //$NON-NLS-1$
		for (int i = 1; folder.exists(); i++) {
			folder = createFileObject(containingDir, "NewFolder." + i); //$NON-NLS-1$
		}
		if (!folder.mkdir()) {
			throw new IOException("Unable to create " + folder); //$NON-NLS-1$
		}
		return folder;
	}

	@Override
	public File[] getRoots() {
		return new File[] { m_root };
	}

	@Override
	public boolean isRoot(File file) {
		return m_root.equals(file);
	}

	@Override
	public File getHomeDirectory() {
		return m_root;
	}

	@Override
	public File getDefaultDirectory() {
		return m_root;
	}
}
