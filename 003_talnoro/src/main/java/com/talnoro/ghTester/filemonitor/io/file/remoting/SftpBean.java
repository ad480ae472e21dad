/*
 * Holds SFTP connection settings and turns them into VFS FileSystemOptions. It also builds the
 * display, directory and full-path strings for remote files. RemotingHelper fills in the host,
 * port and username through the inherited setters; the key, passphrase and user-dir-root flag are
 * set here. getOptions creates a fresh user-info object on each call and keeps it in userInfo, so
 * connectedOK affects the one from the latest getOptions call. The password reaches the SSH layer
 * only through that user info, because getPassword here returns null.
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

import com.talnoro.ghTester.architectureschool.model.FileAccessEditableResource;
import com.talnoro.ssh.NonInteractiveUserInfo;
import com.talnoro.ssh.UserInfoWithKeyboardInteractive;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class SftpBean extends CredentialsBean implements UserRootConfigurable {
	private static final Logger log = LoggerFactory.getLogger(SftpBean.class.getName());

	private String passphase = null;
	/**
	 * When set, this key becomes the single identity in the options. When null, no identity info
	 * is set.
	 */
	private File privateKey = null;
	/**
	 * When true, the server root is the user's home directory, and displayed paths get a "~" plus
	 * username prefix.
	 */
	private boolean userDirIsRoot;

	private NonInteractiveUserInfo userInfo;
	/**
	 * This is present only when the bean is built from a file-access resource, and it supplies the
	 * proxy settings. It is null after the no-arg constructor, which RemotingHelper uses for host
	 * machines.
	 */
	private FileAccessEditableResource fileAccessEditableResource;
	public SftpBean() {
		super();
	}

	public SftpBean(FileAccessEditableResource access) {
		fileAccessEditableResource = access;
	}

	@Override
	public String getConnectionPath(String thePath) {
		return super.getRootPath("sftp", thePath);
	}

	public void setPassphase(String passphase) {
		this.passphase = passphase;
	}

	public void setPrivateKey(File theKey) {
		privateKey = theKey;
	}

	@Override
	public void setUserDirIsRoot(boolean userDirIsRoot) {
		this.userDirIsRoot = userDirIsRoot;
	}

	@Override
	public FileSystemOptions getOptions() {
		try {
			SftpFileSystemConfigBuilder fsoBuilder = SftpFileSystemConfigBuilder.getInstance();
			FileSystemOptions fso = new FileSystemOptions();

			// Setting the server key config
			fsoBuilder.setStrictHostKeyChecking(fso, "yes");

			// Setting if root of the server is the user directory
			fsoBuilder.setUserDirIsRoot(fso, userDirIsRoot);
			
			if(privateKey != null) {
				IdentityInfo info = new IdentityInfo(privateKey);
				fsoBuilder.setIdentityInfo(fso, new IdentityInfo[]{info});
			}
			
			if(fileAccessEditableResource != null && fileAccessEditableResource.isProxyEnabled()){
				fsoBuilder.setProxyHost(fso, fileAccessEditableResource.getProxyHost() );
				fsoBuilder.setProxyPort(fso, fileAccessEditableResource.getProxyPort());
				// Any proxy type other than "HTTP" is treated as SOCKS5.
				fsoBuilder.setProxyType(fso, fileAccessEditableResource.getProxyType().equals("HTTP") ? SftpFileSystemConfigBuilder.PROXY_HTTP : SftpFileSystemConfigBuilder.PROXY_SOCKS5);
				// Proxy credentials are set only when both the username and the password are
				// non-empty.
				if (StringUtils.isNotEmpty(this.fileAccessEditableResource.getProxyUsername()) && StringUtils.isNotEmpty(this.fileAccessEditableResource.getProxyPassword())) {
					fsoBuilder.setProxyUser(fso, fileAccessEditableResource.getProxyUsername());
					fsoBuilder.setProxyPassword(fso, fileAccessEditableResource.getProxyPassword());
				}
			}
			
			// Connection attempts give up after 15 seconds; the value is in milliseconds.
			fsoBuilder.setConnectTimeoutMillis(fso, 15000);
			
			fsoBuilder.setUserInfo(fso, createUserInfo());
			return fso;
		} catch (FileSystemException fse) {
			// getOptions declares no checked exception, so the failure is logged and wrapped.
			log.log(Level.ERROR, fse, fse.getMessage());
			throw new RuntimeException(fse);
		}
	}
	
	@Override
	public void connectedOK() {
		if (userInfo != null) {
			// After a successful connection, the current user info is told it may reuse the
			// password.
			userInfo.allowPasswordReuse();
		}
	}
	
	@Override
	public String getDebugFileName(final FileObject theLocal) {
		StringBuilder sb = new StringBuilder();
		sb.append("(sftp ").append(getHostname());
		
		// Add port to name, if non-zero
		int p = getPort();
		// For example, host h, port 22, user u and path /a with userDirIsRoot set give "(sftp
		// h:22) ~u/a". A port of 0 is left out.
		if (p > 0) {
			sb.append(":").append(p);
		}
		
		sb.append(") ");
		if (userDirIsRoot) {
			sb.append("~").append(getUsername());
		}
		sb.append(theLocal.getName().getPath());
		return sb.toString();
	}

	@Override
	public String getDirectory(FileObject theLocal) {
		try {
			// The root has no parent, so its own path is returned. If the parent lookup fails, the
			// failure is logged and the file's own path is used.
			if (theLocal.getParent() != null) {
				theLocal = theLocal.getParent();
			}
		} catch (FileSystemException fse) {
			log.log(Level.ERROR, fse, fse.getMessage());
		}
		return theLocal.getName().getPath();
	}
	@Override
	public String getFullPath(FileObject folder) {
		StringBuilder sb = new StringBuilder();
		if (userDirIsRoot) {
			sb.append("~").append(getUsername());
		}
		sb.append(folder.getName().getPath());
		return sb.toString();
	}
	
	@Override
	public String getPassword() {
		return null; // the password is handed over through the user info only
	}
	
	private UserInfo createUserInfo() {
		// The anonymous user info reads passphase and the inherited password at call time, so it
		// sees later setter calls.
		userInfo = new NonInteractiveUserInfo() {
			@Override
			public String getPassphrase() {
				return passphase;
			}

			@Override
			public String getPassword() {
				// SftpBean.super reaches the inherited password and skips this class's override,
				// which returns null.
				return SftpBean.super.getPassword();
			}
			
			private static final int HASH = 31;
			
			@Override
			public boolean equals(Object o) {
				if (! (o instanceof UserInfo)) {
					return false;
				}

				UserInfo other = (UserInfo) o;

				// Two user infos are equal when their passphrases and passwords both match, and
				// null equals only null.
				if (((getPassphrase() != null && other.getPassphrase() != null) || (getPassphrase() == other
						.getPassphrase()))
						&& ((getPassword() != null && other.getPassword() != null) || (getPassword() == other
								.getPassword()))) {
					return Objects.equals(getPassphrase(), other.getPassphrase()) &&
							Objects.equals(getPassword(), other.getPassword());
				} else {
					return false;
				}
			}
			
			public int hashCode() {
				int result;
				result = (getPassphrase() == null ? 0 : getPassphrase().hashCode());
				// Combines the two hashes with a multiplier of 31, counting null as 0, which is
				// consistent with equals.
				result = HASH * result + (getPassword() == null ? 0 : getPassword().hashCode());
				return result;
			}
		};
		
		// Keyboard-interactive wrapping is switched on through a system property and is off by
		// default.
		if ("true".equals(System.getProperty("greenhat.ssh.keyboard.interactive", "false"))) {
			return new UserInfoWithKeyboardInteractive(userInfo);
		}
		
		return userInfo;
	}
}
