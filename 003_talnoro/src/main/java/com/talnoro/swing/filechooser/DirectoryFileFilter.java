/*
 * A single shared filter hides every plain file and labels itself with the look and feel's own
 * text for directories.
 */
package com.talnoro.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A chooser filter that shows directories only. */
public final class DirectoryFileFilter extends FileFilter {

	public static final DirectoryFileFilter INSTANCE = new DirectoryFileFilter();

	private DirectoryFileFilter() {
	}

	@Override
	public boolean accept(final File f) {
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		// The text is read from UIManager at each call, so it follows the look and feel current at
		// that moment.
		return javax.swing.UIManager.getString("FileChooser.directoryDescriptionText"); //$NON-NLS-1$
	}
}
