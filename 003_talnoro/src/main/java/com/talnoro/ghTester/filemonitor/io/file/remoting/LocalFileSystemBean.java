/*
 * Presents local files to the remoting layer. Connection paths pass through unchanged. Display,
 * directory and full paths are all built from the VFS file name, with forward slashes turned into
 * the platform separator. getDirectory and getFullPath both start from getDebugFileName, so a
 * change to its output changes theirs too.
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

import com.talnoro.ghTester.filemonitor.io.file.AbstractRemoting;

import java.io.File;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.provider.local.LocalFileName;

public class LocalFileSystemBean extends AbstractRemoting {
	@Override
	public String getConnectionPath(String theDir) {
		return theDir;
	}

	@Override
	public String getDebugFileName(FileObject theLocal) {
		FileName localName = theLocal.getName();
        String localPath;
        
        // prefix the drive root only when it has one, to avoid returning "c:\c:\..."
        if (localName instanceof LocalFileName) {
		    LocalFileName lfn = (LocalFileName) localName;
		    String rootFile = lfn.getRootFile();
		    
		    // A root file that contains a colon counts as a drive root. For example, root "c:"
		    // with path "/tmp/a.txt" gives "c:/tmp/a.txt". Any other root is dropped and only the
		    // path is used.
		    if( rootFile != null && rootFile.contains(":") ) {
		        localPath = rootFile + localName.getPath();
		    } else {
		        localPath = localName.getPath();
		    }
		} else {
		    // Names that are not local file names fall back to their friendly URI.
		    localPath = theLocal.getName().getFriendlyURI();
		}
		
		return localPath.replace('/', File.separatorChar);
	}
	
	@Override
	public String getDirectory(FileObject theLocal) {
		File dirname = new File(getDebugFileName(theLocal));
		// A path with no parent, such as a bare root, is kept as it is and then made absolute.
		File ltemp = dirname.getParentFile();

		if (ltemp != null) {
			dirname = ltemp;
		}

		return dirname.getAbsolutePath();
	}

	@Override
	public String getFullPath(FileObject folder) {
		return getDebugFileName(folder);
	}
}
