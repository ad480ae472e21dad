/*
 * Describes an FTP connection. Host and credentials come from CredentialsBean, and proxy settings
 * come from the resource passed to the constructor. getOptions builds the VFS connection options,
 * and the path methods format remote file names for display and lookup. The flag from
 * setUserDirIsRoot only affects getOptions and getFullPath calls made after it is set. Blank
 * usernames and passwords are stored as "anonymous".
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

import com.talnoro.ghTester.architectureschool.model.FileAccessEditableResource;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;

@SuppressWarnings("restriction")
public class FTPBean extends CredentialsBean implements UserRootConfigurable {
	private static final Logger log = LoggerFactory.getLogger(FTPBean.class.getName());
	private boolean userDirIsRoot;
	private final FileAccessEditableResource fileAccessEditableResource;

	public FTPBean(FileAccessEditableResource fileAccessEditableResource) {
		this.fileAccessEditableResource = fileAccessEditableResource;
	}

	@Override
	public String getConnectionPath(String directory) {
		return super.getRootPath("ftp", directory);
	}

	@Override
	public FileSystemOptions getOptions() {
		FtpFileSystemConfigBuilder builder = FtpFileSystemConfigBuilder.getInstance();
		FileSystemOptions options = new FileSystemOptions();		 
		builder.setUserDirIsRoot(options, userDirIsRoot);
		builder.setPassiveMode(options, true);
		// The timeout is in milliseconds, so 15000 gives up after 15 seconds. In passive mode the
		// client opens the data connections.
		builder.setConnectTimeout(options, 15000);

		if (fileAccessEditableResource.isProxyEnabled()) {
			// Any proxy type other than exactly "HTTP" becomes SOCKS, because the comparison is
			// case-sensitive; for example, "http" maps to SOCKS.
			Proxy.Type proxyType = fileAccessEditableResource.getProxyType().equals("HTTP") ? Proxy.Type.HTTP
					: Proxy.Type.SOCKS;

			Proxy proxy = new Proxy(proxyType,
					new InetSocketAddress(fileAccessEditableResource.getProxyHost(),
							fileAccessEditableResource.getProxyPort()));
			// TE maybe set/get proxy Username and password as well
			builder.setProxy(options, proxy);
		}

		// The domain is null. The password passes through the anonymous conversion again, so a
		// password that was never set also yields "anonymous".
		StaticUserAuthenticator auth = new StaticUserAuthenticator(null, getUsername(), getPassword());

		try {
			DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options, auth);
		} catch (Exception e) {
			log.log( Level.ERROR, e, e.getMessage());

		}

		return options;
	}

	@Override
	public String getDebugFileName(FileObject file) {
		StringBuilder sb = new StringBuilder();
		sb.append("(ftp ").append(getHostname());
		int p = getPort();
		// The port is shown only when it is positive; for example, host h and port 21 give "(ftp
		// h:21) /dir/f.txt".
		if (p > 0)
			sb.append(":").append(p);
		sb.append(") ");

		sb.append(file.getName().getPath());
		return sb.toString();
	}

	@Override
	public String getDirectory(FileObject file) {
		try {
			// Falls back to the file's own path when it has no parent or the parent lookup fails.
			if (file.getParent() != null) {
				file = file.getParent();
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return file.getName().getPath();
	}

	@Override
	public String getFullPath(FileObject file) {
		StringBuilder sb = new StringBuilder();
		// For example, user u1 and path "/in/a.txt" give "~u1/in/a.txt".
		if (userDirIsRoot) {
			sb.append("~").append(getUsername());
		}
		sb.append(file.getName().getPath());
		return sb.toString();
	}

	@Override
	public void setUserDirIsRoot(boolean userDirIsRoot) {
		this.userDirIsRoot = userDirIsRoot;
	}

	@Override
	public String getPassword() {
		return convertToAnonymousIfRequired(super.getPassword());
	}
	
	/**
	 * Replace any empty or null password with "anonymous"
	 * @param password
	 */
	@Override
	public void setPassword(String password) {
		super.setPassword(convertToAnonymousIfRequired(password));
	}

	@Override
	public void setUsername(String username) {
		super.setUsername(convertToAnonymousIfRequired(username));
	}

	private static String convertToAnonymousIfRequired(String s) {
		// Whitespace-only input counts as blank, so "  " also becomes "anonymous".
		if (s == null || s.trim().isEmpty()) {
			return "anonymous";
		}
		return s;
	}
}
