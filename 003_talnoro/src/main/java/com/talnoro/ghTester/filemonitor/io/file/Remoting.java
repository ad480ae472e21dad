package com.talnoro.ghTester.filemonitor.io.file;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;

@SuppressWarnings("restriction")
public interface Remoting {

	String getConnectionPath(String path);
	String getDebugFileName(FileObject child);
	String getDirectory(FileObject child);
	String getFullPath(FileObject childData);

	// Vfs options
	FileSystemOptions getOptions();

	/**
	 * Called after we know that we have successfully connected
	 */
	default void connectedOK() {
		// do nothing
	}
}
