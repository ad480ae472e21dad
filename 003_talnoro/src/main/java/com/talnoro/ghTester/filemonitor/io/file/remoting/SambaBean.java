/*
 * Describes an SMB connection on top of CredentialsBean, using the smb scheme for connection paths
 * and the file's own path for both directory and full path.
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

import org.apache.commons.vfs2.FileObject;

public class SambaBean extends CredentialsBean {

	@Override
	public String getConnectionPath(String directory) {
		return super.getRootPath("smb", directory);
	}

	@Override
	public String getDebugFileName(FileObject file) {
		StringBuilder sb = new StringBuilder();
		sb.append("(smb ").append(getHostname());
		int p = getPort();
		if (p > 0)
			sb.append(":").append(p);
		sb.append(") ");

		// The debug name ends with the file's full URI, not just its path as in the FTP variant.
		sb.append(file.getName().getURI());
		return sb.toString();
	}

	@Override
	public String getDirectory(FileObject file) {
		return file.getName().getPath();
	}

	@Override
	public String getFullPath(FileObject file) {
		return file.getName().getPath();
	}

}
